/*
 * Builds the table view for seat 1. It splits an underscore-joined position string and applies up
 * to four seat positions through Game. It then prepares each active seat's card view: seat 1's own
 * gets no image, seats 2 and 4 are turned sideways, and seat 3 is reset.
 */
package tm.telveto.layout;

import android.content.Context;

import telveto.ads.Game;

public class Seat1View extends BaseSeatView {
    public Seat1View(Context context, int seat, String positions) {
        super(context, seat, 1);
        try {
            // positions of seats 1 to 4, joined with "_"
            String[] arr = positions.split("_");
            if (arr.length < 3) {
                Game.log("GaO1_", "arr_" + arr.length);
            }
            // apply each seat's position
            Game.applySeat(this, 1, arr[0]);
            Game.applySeat(this, 2, arr[1]);
            Game.applySeat(this, 3, arr[2]);
            // With only three parts, seat 4 gets an empty string, and the length check below skips
            // its card view.
            Game.applySeat(this, 4, arr.length >= 4 ? arr[3] : "");

            // set up each active seat's card view
            if (Game.seat1 != null && Game.seat1.active && seat1Cards != null) {
                seat1Cards.setImage(null, 0);
            }
            if (Game.seat2 != null && Game.seat2.active && seat2Cards != null) {
                seat2Cards.setPivotX(0);
                seat2Cards.setPivotY(0);
                // The view turns about its top-left corner, and its 90 plus the 270 passed to
                // setImage sum to 360.
                seat2Cards.setRotation(90);
                seat2Cards.setImage(Game.seat2.mirrored ? Game.cardFaceUp : Game.cardFaceDown, 270);
            }
            if (Game.seat3 != null && Game.seat3.active && seat3Cards != null) {
                seat3Cards.reset();
                seat3Cards.setImage(Game.seat3.mirrored ? Game.cardFaceUp : Game.cardFaceDown, 0);
            }
            if (Game.seat4 != null && Game.seat4.active && arr.length >= 4 && seat4Cards != null) {
                seat4Cards.setPivotX(0);
                seat4Cards.setPivotY(0);
                seat4Cards.setRotation(270);
                seat4Cards.setImage(Game.seat4.mirrored ? Game.cardFaceUp : Game.cardFaceDown, 90);
            }
        } catch (Throwable err) {
            // Any failure, including too few parts reaching an index, is logged under this tag and
            // ends setup there.
            Game.log("GaO1_", err.getMessage());
        }
    }
}
