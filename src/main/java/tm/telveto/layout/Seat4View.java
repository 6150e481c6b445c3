/*
 * Runs the table as seen from seat 4: seat 4 sits at the bottom, seat 1 to the right, seat 2 at
 * the top and seat 3 on the left. The constructor applies the underscore-joined positions through
 * Game and orients each active seat's card view. layoutSeat arranges every active hand and places
 * its card view. dealCardTo moves the deck's first card into a seat's hand, aiming it at that
 * seat's next slot. All three read and change the static state held in Game.
 */
package tm.telveto.layout;

import android.content.Context;

import telveto.ads.Card;
import telveto.ads.Game;
import telveto.ads.Hand;

public class Seat4View extends BaseSeatView {
    public Seat4View(Context context, int seat, String positions) {
        super(context, seat, 4);
        try {
            // positions of seats 1 to 4, joined with "_"
            String[] arr = positions.split("_");
            if (arr.length < 3) {
                Game.log("GaO4_", "arr_" + arr.length);
            }

            // apply each seat's position
            Game.applySeat(this, 4, arr.length >= 4 ? arr[3] : "");
            Game.applySeat(this, 1, arr[0]);
            Game.applySeat(this, 2, arr[1]);
            Game.applySeat(this, 3, arr[2]);

            // set up each active seat's card view
            if (Game.seat4 != null && Game.seat4.active && arr.length >= 4 && seat4Cards != null) {
                seat4Cards.setImage(null, 0);
            }
            if (Game.seat1 != null && Game.seat1.active && seat1Cards != null) {
                seat1Cards.setPivotX(0);
                seat1Cards.setPivotY(0);
                // Rotating about the top-left corner turns seat 1's view sideways, and its 90 and
                // the 270 passed to setImage sum to 360.
                seat1Cards.setRotation(90);
                seat1Cards.setImage(Game.seat1.mirrored ? Game.cardFaceUp : Game.cardFaceDown, 270);
            }
            if (Game.seat2 != null && Game.seat2.active && seat2Cards != null) {
                // Seat 2 sits opposite, so its view is reset instead of rotated.
                seat2Cards.reset();
                seat2Cards.setImage(Game.seat2.mirrored ? Game.cardFaceUp : Game.cardFaceDown, 0);
            }
            if (Game.seat3 != null && Game.seat3.active && seat3Cards != null) {
                seat3Cards.setPivotX(0);
                seat3Cards.setPivotY(0);
                seat3Cards.setRotation(270);
                seat3Cards.setImage(Game.seat3.mirrored ? Game.cardFaceUp : Game.cardFaceDown, 90);
            }
        } catch (Throwable err) {
            // Any failure, such as fewer than three parts reaching arr[2], is logged under this
            // tag, and the steps already done stay applied.
            Game.log("GaO4_", err.getMessage());
        }
    }

    /**
     * Runs the base layout first. Then each active hand is arranged by its own mode before its
     * card view moves: own seat at the bottom, seat 1 past the right edge, seat 2 under the top
     * edge, seat 3 past the left edge.
     */
    @Override protected void layoutSeat() {
        try {
            super.layoutSeat();
            // position each active seat's cards
            if (Game.seat4 != null && Game.seat4.active) {
                Game.seat4.arrange(Game.seat4.arrangeMode);
                if (seat4Cards != null) {
                    // Example: screenWidth 1000 and cardWidth 80 give X = 500 - 160 = 340.
                    seat4Cards.setX(Game.screenWidth / 2 - Game.cardWidth * 2);
                    seat4Cards.setY(Game.bottomEdge - Game.cardWidth / 2 - Game.margin);
                }
            }
            if (Game.seat1 != null && Game.seat1.active) {
                Game.seat1.arrange(Game.seat1.arrangeMode);
                if (seat1Cards != null) {
                    seat1Cards.setX(Game.rightEdge + Game.cardWidth / 2 + Game.margin);
                    seat1Cards.setY(Game.screenHeight / 2 - Game.margin);
                }
            }
            if (Game.seat2 != null && Game.seat2.active) {
                Game.seat2.arrange(Game.seat2.arrangeMode);
                if (seat2Cards != null) {
                    seat2Cards.setX(Game.screenWidth / 2 - Game.margin);
                    seat2Cards.setY(Game.topEdge + Game.cardWidth / 2);
                }
            }
            if (Game.seat3 != null && Game.seat3.active) {
                Game.seat3.arrange(Game.seat3.arrangeMode);
                if (seat3Cards != null) {
                    // Example: leftEdge 100, cardWidth 80 and margin 10 give X = 100 - 40 - 10 =
                    // 50.
                    seat3Cards.setX(Game.leftEdge - Game.cardWidth / 2 - Game.margin);
                    seat3Cards.setY(Game.screenHeight / 2 + Game.margin);
                }
            }
            // Redraws once, after every seat has been placed.
            refresh();
        } catch (Throwable err) {
            Game.log("GaO4_OR", err.getMessage());
        }
    }

    /**
     * Seats 2 and 4 fill a row left to right with yr -180 and zr 0. Seats 1 and 3 fill a column
     * downward with yr 180 and zr -90. Nothing is dealt for a seat outside 1 to 4, an empty deck,
     * or a missing, inactive or six-card hand.
     */
    @Override protected void dealCardTo(int seat) {
        try {
            float to_x = 0;
            float to_y = 0;
            float zr = 0, yr = -180;
            boolean faceUp = false;
            if (seat < 1 || seat > 4) {
                Game.log("g4_Gc", "who_" + seat);
            } else {
                if (Game.deck.size() != 0) {
                    // Slot step is one fortieth of the shorter screen side, so 800 gives 20.
                    float t = Math.min(Game.screenWidth, Game.screenHeight) / 40.0F;
                    switch (seat) {
                        case 1:
                            // A full hand returns here, before any card leaves the deck.
                            if (Game.seat1 == null || !Game.seat1.active || Game.seat1.size() >= 6) { return; }
                            to_x = Game.seat1.x + Game.cardOffset;
                            // Example: screenHeight 1200, boardSize 400, cardOffset 40, t 20 and
                            // four cards held give 60 + 400 - 40 = 420.
                            to_y = (int) (t * (Game.seat1.size() - 1) + ((Game.screenHeight - Game.boardSize) / 2 - Game.cardOffset));
                            yr = 180; zr = -90;
                            break;
                        case 2:
                            if (Game.seat2 == null || !Game.seat2.active || Game.seat2.size() >= 6) { return; }
                            // Example: screenWidth 1080, boardSize 600, t 24 and two cards held
                            // give 240 + 24 = 264. An empty hand gives 216.
                            to_x = (int) ((Game.screenWidth - Game.boardSize) / 2 + t * (Game.seat2.size() - 1));
                            to_y = Game.seat2.y;
                            break;
                        case 3:
                            if (Game.seat3 == null || !Game.seat3.active || Game.seat3.size() >= 6) { return; }
                            to_x = Game.seat3.x + Game.cardOffset;
                            to_y = (int) (t * (Game.seat3.size() - 1) + ((Game.screenHeight - Game.boardSize) / 2 - Game.cardOffset));
                            yr = 180; zr = -90;
                            break;
                        case 4:
                            if (Game.seat4 == null || !Game.seat4.active || Game.seat4.size() >= 6) { return; }
                            to_x = (int) ((Game.screenWidth - Game.boardSize) / 2 + t * (Game.seat4.size() - 1));
                            to_y = Game.seat4.y;
                            break;
                        default:
                            yr = 0; to_y = 0; to_x = 0;
                            break;
                    }
                    Card dealt = Game.deck.get(0);
                    if (dealt != null) {
                        Game.deck.remove(dealt);
                        // When this card empties the deck, setFaceUp(false) is called on it before
                        // it joins the hand.
                        if (Game.deck.size() == 0) { dealt.setFaceUp(false); }
                        // If no hand comes back, the card still leaves the deck and is animated.
                        Hand h = Game.getHand(seat);
                        if (h != null) { h.add(dealt); }
                        // The card is face up only when seat equals human.
                        moveCard(dealt, to_x, to_y, yr, zr, human == seat ? true : faceUp, Game.animSpeed, 0);
                    }
                }
            }
        } catch (Throwable err) {
            Game.log("g4_Gc", err.getMessage());
        }
    }
}
