/*
 * Shows a horizontally scrolling strip of size picture cells (slot 3), with each picture
 * downloaded from the game server on demand. The constructor builds the cells and starts
 * background audio from the same server on a worker thread. It jumps to a random page after 500 ms
 * and smooth-scrolls one page further at 4000 ms. onPageChanged turns a horizontal offset into a
 * page number and keeps pictures loaded only for cells within two of that page. Each GalleryItem
 * fetches on its own thread and swaps its bitmap on the main looper. onHide releases the player
 * and unloads every picture.
 */
package tm.telveto.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import telveto.ads.GameHost;
import tm.telveto.widget.ScrollContainer;

public final class GalleryPanel extends SlidePanel implements GameHost.PageListener {

	private final ArrayList < GalleryItem > items = new ArrayList <> ();

	public GalleryPanel (final int size) {

		super (3);
		try {

			// cX and cY are the full panel size and tX a ninth of the width. For a 640x720 panel,
			// tX is about 71.1, a cell is (int)(640 - 177.8) = 462 wide and 577.8 tall, and cellDX
			// is about 35.6.
			final float cX = getWidth ();
			final float cY = getHeight ();
			final float tX = cX / 9;

			float cellW = (int)(cX-tX*2.5),cellH = cY-tX*2, cellDX = tX/2;
			final ScrollContainer scrollContainer = GameHost.addScrollContainer (this, this, tX, tX, cX-tX*2, cY-tX*2);
			LinearLayout container = GameHost.addListLayout (scrollContainer, (cX-tX*2), false);

			// A gap of tX/2 comes before the first cell and after each cell, so one page step is
			// cellW + tX/2.
			GameHost.addHorizontalSpace (container, tX/2);
			for (int i = 0; i < size; i++) {
				GalleryItem galleryItem = new GalleryItem (cellW, cellH, i);
				items.add (galleryItem);
				container.addView (galleryItem);
				GameHost.addHorizontalSpace (container, tX/2);
			}

			container.requestLayout ();
			container.computeScroll ();

			// The player is created and prepared on a worker thread because prepare() blocks while
			// the stream opens; any error is swallowed and the gallery simply has no sound.
			new Thread () {
				@ Override
				public void run () {
					try {
						player = new MediaPlayer ();
						player.setDataSource ("http://" + GameHost.serverHost + "/adv/don.mp3");
						player.prepare ();
						player.start ();
					} catch (Throwable e) {

					}
				}
			}.start ();

			// Truncation keeps startPage in 0 to size - 2: size 10 gives 0 to 8, so the later
			// scroll to startPage + 1 still lands on a cell.
			final int startPage = (int)((size-1) * Math.random ());

			final Handler handler = new Handler (getContext ().getMainLooper ());
			handler.postDelayed (new Runnable () {
				@ Override
				public void run () {

					try {
						// The offset is the page times the cell pitch plus half a gap. With cellW
						// 462 and cellDX 35.56, page 3 gives 3 * 497 + 17 = 1508.
						scrollContainer.scrollTo (startPage * (int)(cellW+cellDX) + (int)(cellDX/2), 0);
					} catch (Throwable e) {
						GameHost.logError ("dG_2", e.getMessage ());
					}
				}
			}, 500);

			Handler scrollHandler = new Handler (getContext ().getMainLooper ());
			scrollHandler.postDelayed (new Runnable () {
				@ Override
				public void run () {

					try {
						// At 4000 ms the strip glides one page past the start page, using the same
						// pitch as the jump above.
						scrollContainer.smoothScrollTo ((startPage+1) * (int)(cellW+cellDX) + (int)(cellDX/2), 0);
					} catch (Throwable e) {
						GameHost.logError ("dG_3", e.getMessage ());
					}
				}
			}, 4000);

		} catch (Throwable e) {
			GameHost.logError ("dG_", e.getMessage ());
		}
	}

	@ Override
	public void onDraw (Canvas canvas) {

		try {
			super.onDraw (canvas);

			int width = getWidth ();
			int height = getHeight ();
			// The frame is inset by a ninth of the width halved on every side, so a width of 640
			// gives 35.
			int margin = width / 18;
			GameHost.drawFrame (width / 18, width / 18, width - margin, height - margin, canvas, bounds);

		} catch (Throwable e) {
			GameHost.logError ("dG_D", e.getMessage ());
		}
	}

	@ Override
	public void onHide () {
		try {
			// player is still null if the worker thread has not yet created it, and the player is
			// released only if it exists.
			if (player != null) {
				player.release ();
				player = null;
			}

			// Unloading also clears each item's wanted flag, so downloads still in flight are
			// dropped when they arrive.
			for (int j = 0; j < items.size (); j++)
				items.get (j).setLoaded (false);

		} catch (Throwable e) {
			GameHost.logError ("dG_C", e.getMessage ());
		}
	}

	private MediaPlayer player = null;

	@ Override
	public void onPageChanged (int x) {
		try {
			final float cX = getWidth ();
			final float tX = cX / 9;
			// Recomputes the cell width the same way as the constructor so page numbers match
			// scroll offsets. Offset 1508 with pitch 497 gives page 3.
			float cellW = (int)(cX-tX*2.5);
			int p = x / (int)(cellW+tX/2);
			// The window is reloaded only when the page changes. Page 3 keeps items 1 to 5 and
			// recycles the rest.
			if (p != currentPage) {
				currentPage = p;

				// keep images loaded only around the visible page
				for (int i = 0; i < items.size (); i++)
					items.get (i).setLoaded ((i >= currentPage - 2 && i <= currentPage + 2));

			}
		} catch (Throwable e) {
			GameHost.logError ("dG_HS", e.getMessage ());
		}

	}

	/**
	 * Starts at -1 so the first onPageChanged call always differs and loads the first window.
	 */
	private int currentPage = -1;

	/**
	 * A fixed-size picture cell that loads its image by index from the server and recycles it when
	 * told to unload.
	 */
	private class GalleryItem extends ImageView {

		public GalleryItem (float width, float height, int index) {
			super (GameHost.gameView.getContext ());
			try {
				this.width = (int)width;
				this.height = (int)height;
				this.index = index;

			} catch (Throwable e) {
				GameHost.logError ("dGG_", e.getMessage ());
			}
		}

		/**
		 * Owned by this item: it is recycled whenever it is replaced or unloaded.
		 */
		Bitmap bitmap = null;
		// Whether the last setLoaded call asked for the picture; read and set on the main looper
		boolean wanted = false;
		/**
		 * Fixed cell size that onMeasure reports whatever the parent asks.
		 */
		int width, height;
		int index;

		public void setLoaded (final boolean flag) {
			try {
				wanted = flag;
				if (flag) {
					// An unrecycled bitmap means the picture is already here, so no download
					// starts.
					if (bitmap != null && !bitmap.isRecycled ())
						return;

					new Thread () {

						@ Override
						public void run () {

							InputStream ins = null;
							try {

								// The file name is the 1-based index padded to three digits: index
								// 0 asks for 001.jpg and index 41 for 042.jpg.
								String urlString = "http://" + GameHost.serverHost + "/gallery/" 
									+ String.format (Locale.US, "%03d", index+1 ) + ".jpg";

								URL aURL = new URL (urlString);
								URLConnection conn = aURL.openConnection ();
								conn.setDoInput (true);
								ins = conn.getInputStream ();

								// decodeStream gives null for data it cannot decode, which the
								// check below skips.
								final Bitmap bmp = BitmapFactory.decodeStream (ins);
								// A failed decode keeps the current image. The old bitmap is
								// recycled before the new one takes its place; a picture that
								// arrives after setLoaded(false) is not kept.
								if (bmp != null) {
									Handler handler = new Handler (GalleryPanel.this.getContext ()
										.getMainLooper ());
									// The bitmap is swapped and the view updated on the main looper
									// because this code runs on the download thread.
									handler.post (new Runnable () {
											@ Override
											public void run () {
												try {
													if (!wanted)
														return;
													if (bitmap != null) {
														if (!bitmap.isRecycled ())
															bitmap.recycle ();
														bitmap = null;
													}
													bitmap = bmp;
													setImageBitmap (bitmap);
													invalidate ();
												}
												catch (Throwable e) {
													GameHost.logError ("dGG_O3", e.getMessage ());
												}
											}
										});
								}
							}
							catch (Throwable e) {
								GameHost.logError ("dGG_O2", e.getMessage ());
							}
							finally {
								// The stream is closed whether or not the download succeeded;
								// errors while closing are ignored.
								try {
									if (ins != null)
										ins.close ();
								}
								catch (Throwable e) {
								}
							}
						}
					}.start ();

				}
				else {

					// Unloading recycles at once and invalidates, so the next onDraw draws nothing
					// for this cell.
					if (bitmap != null && !bitmap.isRecycled ())
						bitmap.recycle ();

					bitmap = null;
					invalidate ();
				}
			}
			catch (Throwable e) {
				GameHost.logError ("dGG_O", e.getMessage ());
			}
		}

		@ Override
		public void onDraw (Canvas canvas) {
			try {
				// Drawing is skipped when there is no usable bitmap, so a recycled bitmap still
				// held by the ImageView is never drawn.
				if (bitmap != null && !bitmap.isRecycled ())
					super.onDraw (canvas);
			}
			catch (Throwable e) {
			}
		}

		@ Override
		protected void onMeasure (int widthSpec, int heightSpec) {
			try {
				// The measured size is always the cell size given to the constructor.
				setMeasuredDimension (width, height);
			}
			catch (Exception e) {
				GameHost.logError ("dGG_M", e.getMessage ());
			}
		}

	}
}
