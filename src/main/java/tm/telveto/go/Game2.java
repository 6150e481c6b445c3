/*
 * Runs the table for the layout that passes 2 to GameO, where seat 2 stays unrotated with no icon,
 * seat 3 turns 90 degrees, seat 4 is reset upright and seat 1 turns 270 degrees. The constructor
 * fills the seats from an underscore-separated string. relayout then places each active seat view
 * around the table. dealToSeat moves the deck's first card into a hand and animates it to a spot
 * worked out from that hand's card count.
 */
package tm.telveto.go;

import android.content.Context;

import tm.telveto.AppState;
import tm.telveto.Card;
import tm.telveto.Hand;

public class Game2 extends GameO {
	static final String CL = "GaO2_";
	
	public Game2(Context acontext) {
		super(acontext);
	}

	public Game2(Context acontext, int ameWho, String aarstr) {
		super(acontext, ameWho, 2);
		try {
			String[] arr = aarstr.split("_");

			// Too few parts is only logged here; an index read below then throws, and the catch
			// logs it before any seat view is turned.
			if (arr.length < 3)
				AppState.logError(
						CL,
						"arr_" + arr.length);

			// Seats start from seat 2 and wrap round to seat 1; seat 4 gets an empty string when
			// there is no fourth part.
			AppState.initSeat(this, 2, arr[1]);
			AppState.initSeat(this, 3, arr[2]);
			AppState.initSeat(this, 4, (arr.length >= 4) ? arr[3] : "");
			AppState.initSeat(this, 1, arr[0]);

			if (AppState.hand2 != null && AppState.hand2.active && seatView2 != null)
				seatView2.setIcon(null, 0);

			if (AppState.hand3 != null && AppState.hand3.active && seatView3 != null) {
				seatView3.setPivotX(0);
				seatView3.setPivotY(0);
				seatView3.setRotation(90);
				seatView3.setIcon(
						(AppState.hand3.marked) ? AppState.markedIcon : AppState.plainIcon,
						270);
			}

			if (AppState.hand4 != null && AppState.hand4.active && arr.length >= 4 && seatView4 != null) {
				seatView4.resetRotation();
				seatView4.setIcon(
						(AppState.hand4.marked) ? AppState.markedIcon : AppState.plainIcon,
						0);
			}

			// Seat 1's view turns 270 degrees about its top-left corner and its icon gets 90, so
			// the two add up to 360.
			if (AppState.hand1 != null && AppState.hand1.active && seatView1 != null) {
				seatView1.setPivotX(0);
				seatView1.setPivotY(0);
				seatView1.setRotation(270);
				seatView1.setIcon(
						(AppState.hand1.marked) ? AppState.markedIcon : AppState.plainIcon,
						90);
			}
		} catch (Throwable e) {
			AppState.logError(CL, e.getMessage());
		}
	}

	@Override
	protected void relayout() {
		try {
			// The base layout runs first, then each active hand is arranged before its seat view
			// moves; layoutTable runs once every seat is placed.
			super.relayout();
			
			if (AppState.hand2 != null && AppState.hand2.active) {
				AppState.hand2.arrange(AppState.hand2.layoutMode);
				if (seatView2 != null) {
					seatView2.setX(((AppState.screenWidth / 2) - (AppState.seatSize * 2)));
					seatView2.setY((AppState.tableBottom - (AppState.seatSize / 2) - AppState.seatMargin));
				}
			}

			if (AppState.hand3 != null && AppState.hand3.active) {
				AppState.hand3.arrange(AppState.hand3.layoutMode);
				if (seatView3 != null) {
					seatView3.setX((AppState.tableLeft + (AppState.seatSize / 2) + AppState.seatMargin));
					seatView3.setY(((AppState.screenHeight / 2) - AppState.seatMargin));
				}
			}

			if (AppState.hand4 != null && AppState.hand4.active) {
				AppState.hand4.arrange(AppState.hand4.layoutMode);
				if (seatView4 != null) {
					seatView4.setX(((AppState.screenWidth / 2) - AppState.seatMargin));
					seatView4.setY((AppState.tableTop + (AppState.seatSize / 2)));
				}
			}

			if (AppState.hand1 != null && AppState.hand1.active) {
				AppState.hand1.arrange(AppState.hand1.layoutMode);
				if (seatView1 != null) {
					seatView1.setX(((AppState.tableRight - (AppState.seatSize / 2)) - AppState.seatMargin));
					seatView1.setY(((AppState.screenHeight / 2) + AppState.seatMargin));
				}
			}

			layoutTable();
		} catch (Throwable e) {
			AppState.logError(CL + "R", e.getMessage());
		}
	}

	/**
	 * Deals to seat ameWho (1 to 4) only if that hand is active and holds under six cards; the
	 * landing spot uses the hand's count before the new card is added.
	 */
	@Override
	protected void dealToSeat(int ameWho) {
		try {
			if (ameWho < 1 || ameWho > 4) {
				AppState.logError("g2_Gc", "who_" + ameWho);
				return;
			}
			if (AppState.deck.cardCount() == 0)
				return;

			int gmin = Math.min(AppState.screenWidth, AppState.screenHeight);
			float one_4 = gmin / 40.0F;//800 / 40 = 20
			float fromRotation = -180, rotation, exitX = 0, exitY = 0;
			
			// rotation has no initial value, so the default return is what lets the compiler treat
			// it as assigned at animateCard, even though the range check means default is never
			// reached.
			switch (ameWho) {
			case 1:
				if (AppState.hand1 == null || !AppState.hand1.active || AppState.hand1.cardCount() >= 6)
					return;
				fromRotation = 180;
				rotation = -90;
				exitX = AppState.hand1.left + AppState.cardInset;
				// hy and ts share the switch's scope, so case 3 reuses them by assignment.
				// Example: screenHeight 1080, cardWidth 120, cardInset 10, one_4 27 and 3 cards
				// give ts = 470 and exitY = 470 + 54 = 524.
				int hy = (AppState.screenHeight - AppState.cardWidth) / 2;
				int ts = hy - AppState.cardInset;
				exitY = (int) (ts + (one_4 * (AppState.hand1.cardCount() - 1)));
				break;

			case 2:
				if (AppState.hand2 == null || !AppState.hand2.active || AppState.hand2.cardCount() >= 6)
					return;
				rotation = 0;
				// Each card already held moves the landing spot right by one_4; an empty hand
				// gives an offset of -one_4.
				exitX = (int) (((AppState.screenWidth - AppState.cardWidth) / 2) + (one_4 * (AppState.hand2.cardCount() - 1)));
				exitY = AppState.hand2.top;
				break;

			case 3:
				if (AppState.hand3 == null || !AppState.hand3.active || AppState.hand3.cardCount() >= 6)
					return;
				fromRotation = 180;
				rotation = -90;
				exitX = AppState.hand3.left + AppState.cardInset;
				hy = (AppState.screenHeight - AppState.cardWidth) / 2;
				ts = hy - AppState.cardInset;
				exitY = (int) (ts + (one_4 * (AppState.hand3.cardCount() - 1)));
				break;
				
			case 4:
				if (AppState.hand4 == null || !AppState.hand4.active || AppState.hand4.cardCount() >= 6)
					return;
				rotation = 0;
				exitX = (int) (((AppState.screenWidth - AppState.cardWidth) / 2) + (one_4 * (AppState.hand4.cardCount() - 1)));
				exitY = AppState.hand4.top;
				break;
				
			default:
				return;
			}
			
			Card cc = AppState.deck.getCard(0);
			if (cc == null)
				return;
			
			AppState.deck.removeCard(cc);
			// The card that empties the deck is set face down.
			if (AppState.deck.cardCount() == 0)
				cc.setFaceUp(false);
			
			Hand h = AppState.getHand(ameWho);
			if (h != null)
				h.addCard(cc);

			// The card is already in the hand when the animation starts; the flag says whether the
			// target seat is the local seat meWho.
			animateCard(cc,
					exitX, exitY,
					fromRotation,
					rotation,
					(meWho == ameWho),
					AppState.dealDuration,
					0);
		} catch (Throwable e) {
			AppState.logError("g2_Gc", e.getMessage());
		}
	}

}
