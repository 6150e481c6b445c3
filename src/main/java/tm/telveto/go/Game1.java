/*
 * Sets up the table for the layout that passes 1 to GameO: four seats are filled from an
 * underscore-separated string, then each active seat view is turned. Seat 1 stays unrotated with
 * no icon, seat 2 turns 90 degrees, seat 3 is reset upright and seat 4 turns 270 degrees; any
 * exception is logged.
 */
package tm.telveto.go;

import android.content.Context;

import tm.telveto.AppState;

public class Game1 extends GameO {
	static final String CL = "GaO1_";
	
	public Game1(Context acontext) {
		super(acontext);
	}
	
	public Game1(Context acontext, int ameWho, String aarstr) {
		super(acontext, ameWho, 1);
		try {
			String[] arr = aarstr.split("_");

			if (arr.length < 3)
				AppState.logError(
						CL,
						"arr_" + arr.length);

			AppState.initSeat(this, 1, arr[0]);
			AppState.initSeat(this, 2, arr[1]);
			AppState.initSeat(this, 3, arr[2]);
			AppState.initSeat(this, 4, (arr.length >= 4) ? arr[3] : "");

			if (AppState.hand1 != null && AppState.hand1.active && seatView1 != null)
				seatView1.setIcon(null, 0);

			if (AppState.hand2 != null && AppState.hand2.active && seatView2 != null) {
				// The pivot sits at the view's top-left corner, and the icon gets 270, so the
				// icon's turn and the view's 90 add up to 360.
				seatView2.setPivotX(0);
				seatView2.setPivotY(0);
				seatView2.setRotation(90);
				seatView2.setIcon(
						(AppState.hand2.marked) ? AppState.markedIcon : AppState.plainIcon,
						270);
			}

			if (AppState.hand3 != null && AppState.hand3.active && seatView3 != null) {
				seatView3.resetRotation();
				seatView3.setIcon(
						(AppState.hand3.marked) ? AppState.markedIcon : AppState.plainIcon,
						0);
			}

			if (AppState.hand4 != null && AppState.hand4.active && arr.length >= 4 && seatView4 != null) {
				seatView4.setPivotX(0);
				seatView4.setPivotY(0);
				seatView4.setRotation(270);
				seatView4.setIcon(
						(AppState.hand4.marked) ? AppState.markedIcon : AppState.plainIcon,
						90);
			}
		} catch (Throwable e) {
			AppState.logError(CL, e.getMessage());
		}
	}
	
}
