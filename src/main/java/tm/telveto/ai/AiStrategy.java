/*
 * Chooses which hand card a computer player puts down in a card-beating game, with one method per
 * kind of move: attacking, following up, adding an extra card and beating a table card. Each
 * public method first maps a seat outside 2 to 4 to the default seat, refreshes the shared state
 * inherited from the base class (hand, table, tracked opponent cards, stage), then scans the hand
 * from its last index down and returns an index into the hand. When no card fits its rules, or an
 * error is caught and logged, each method passes the move on to the base strategy, except the
 * follow-up method, which returns -1.
 */
package tm.telveto.ai;

import telveto.ads.Card;
import telveto.ads.Game;

public class AiStrategy extends BaseAi {
    /**
     * True only for a value from 0 to 35 with at most one tracked opponent card, when val is lower
     * than enemyCards[0] in the same suit, or enemyCards[0] is a trump and val has another
     * suit or a lower rank. Out-of-range values and errors are logged and give false.
     */
    private boolean isSafeToPlay(int val) {
        boolean ok = false;
        try {
            if (val >= 0 && val <= 35) {
                if (enemyCount <= 1) {
                    if (Card.suit(enemyCards[0]) == Game.gameView.trumpSuit) {
                        if (Card.suit(val) != Game.gameView.trumpSuit) {
                            ok = true;
                        } else if (Card.rank(val) < Card.rank(enemyCards[0])) {
                            ok = true;
                        }
                    } else if (Card.suit(val) == Card.suit(enemyCards[0]) && Card.rank(val) < Card.rank(enemyCards[0])) {
                        ok = true;
                    }
                }
            } else {
                Game.logError("L3_SM", "val_" + val);
            }
        } catch (Throwable er) {
            Game.logError("L3_SM", er.getMessage());
        }
        return ok;
    }

    // Plays a card the last opponent cannot safely answer, non-trumps first; otherwise defers to the base strategy.
    private int fallbackMove(int seat) {
        try {
            // The value passed to isSafeToPlay is the card in hand[idx], but the value returned is
            // the index, which matches the order that chooseAttackCard sorted the hand into just
            // before.
            for (int idx = handSize - 1; idx >= 0; idx--) {
                if (Card.suit(hand[idx]) != Game.gameView.trumpSuit && !isSafeToPlay(hand[idx])) {
                    return idx;
                }
            }
            for (int idx = handSize - 1; idx >= 0; idx--) {
                if (Card.suit(hand[idx]) == Game.gameView.trumpSuit && !isSafeToPlay(hand[idx])) {
                    return idx;
                }
            }
        } catch (Throwable er) {
            Game.logError("L3_LM", er.getMessage());
        }
        // Reached when the opponent's tracked card beats every card in the hand, or when an
        // exception was logged.
        return super.chooseAttackCard(seat);
    }

    @Override
    public int chooseAttackCard(int seat) {
        int card = -1;
        try {
            // Out-of-range seats fall back to defaultSeat; if that is also outside 2 to 4, the
            // move is -1.
            if (seat < 2 || seat > 4) {
                seat = Game.gameView.defaultSeat;
            }
            if (seat >= 2 && seat <= 4) {
                // Everything below reads hand, handSize, enemyCount, enemyCards and stage, so they
                // are refreshed for this seat first.
                updateState(seat);
                if (handSize < 1) {
                    card = -1;
                } else {
                    sortHand(Game.gameView.defaultSort);
                    // One tracked opponent card with only two players left switches to the
                    // end-game choice in fallbackMove.
                    if (enemyCount == 1 && playersLeft() == 2) {
                        card = fallbackMove(seat);
                    } else {
                        // Rank of the last non-trump card. It stays -1 when every card is
                        // a trump, which turns off the rank-gap limit.
                        int topRank = -1;
                        for (int idx = handSize - 1; idx >= 0; idx--) {
                            if (Card.suit(hand[idx]) != Game.gameView.trumpSuit) {
                                topRank = Card.rank(hand[idx]);
                                break;
                            }
                        }
                        boolean found = false;
                        // A card is rejected when any tracked opponent card of the same suit has a
                        // higher rank. Example: topRank 4, r 7, stage 1 passes, since 7 - 4 = 3
                        // and 2*7 + 1 = 15 < 16, but at stage 2 the sum is 16 and the card is
                        // skipped.
                        for (int idx = handSize - 1; idx >= 0; idx--) {
                            int s = Card.suit(hand[idx]);
                            int r = Card.rank(hand[idx]);
                            boolean canBeat = true;
                            for (int j = 0; j < enemyCount; j++) {
                                if (Card.suit(enemyCards[j]) == s && Card.rank(enemyCards[j]) > r) {
                                    canBeat = false;
                                    break;
                                }
                            }
                            if (canBeat && s != Game.gameView.trumpSuit &&
                                (topRank == -1 || r - topRank <= 3) &&
                                (r <= 5 || r * 2 + stage < 16)) {
                                card = idx;
                                found = true;
                                break;
                            }
                        }
                        // Trump cards never pass the test above, so a hand of only trumps always
                        // goes to the base strategy.
                        if (!found) {
                            card = super.chooseAttackCard(seat);
                        }
                    }
                }
            } else {
                Game.logError("L3_M", "mov_" + seat);
                card = -1;
            }
        } catch (Throwable e) {
            // Errors fall back to the base choice with the possibly replaced seat.
            Game.logError("L3_M", e.getMessage());
            card = super.chooseAttackCard(seat);
        }
        return card;
    }

    @Override
    public int chooseFollowUpCard(int seat) {
        try {
            if (seat < 2 || seat > 4) {
                seat = Game.gameView.defaultSeat;
            }
            if (seat >= 2 && seat <= 4) {
                updateState(seat);
                if (handSize < 1) return -1;

                int coveredSuit = -1;
                int lastCoveredSuit = -1;
                // Suits of low table cards that were covered with a trump
                for (int idx = 0; idx < tableCount - 1; idx++) {
                    if (Card.rank(table[idx]) < 8 && Card.suit(table[idx]) != Game.gameView.trumpSuit && Card.suit(table[idx + 1]) == Game.gameView.trumpSuit) {
                        // The first match goes to coveredSuit and each later match overwrites
                        // lastCoveredSuit, so at most two suits are kept; -1 means none.
                        if (coveredSuit < 0) coveredSuit = Card.suit(table[idx]); else lastCoveredSuit = Card.suit(table[idx]);
                    }
                }

                // This pass runs before the sort on the next line, so the index it returns refers
                // to the unsorted hand order; it picks a playable card below rank 8 in a covered
                // suit.
                for (int idx = handSize - 1; idx >= 0; --idx) {
                    if (((Card.suit(hand[idx]) == coveredSuit || Card.suit(hand[idx]) == lastCoveredSuit) && super.isPlayable(hand[idx]) && Card.rank(hand[idx]) < 8)) {
                        return idx;
                    }
                }
                super.sortHand(Game.gameView.defaultSort);
                // Non-trump cards come next, skipping the suit of the single tracked opponent card
                // so that this suit is not led into that card.
                for (int idx = handSize - 1; idx >= 0; --idx) {
                    if (Card.suit(hand[idx]) != Game.gameView.trumpSuit && super.isPlayable(hand[idx])) {
                        if (enemyCount == 1 && Card.suit(hand[idx]) == Card.suit(enemyCards[0])) {
                            continue;
                        }
                        return idx;
                    }
                }
                // Counts trump cards; a low one is spent only while more than one remains.
                int trumpCount = 0;
                int pos = 0;
                while (pos < handSize) {
                    if (Card.suit(hand[pos]) == Game.gameView.trumpSuit) ++trumpCount;
                    pos += 1;
                }

                for (int idx = handSize - 1; idx >= 0; --idx) {
                    if (super.isPlayable(hand[idx])) {
                        // Example: with two trump cards at stage 2, 2r + 2 < 16 lets ranks up
                        // to 6 pass. At stage 0 any playable card is returned anyway.
                        if (trumpCount > 1 && (Card.rank(hand[idx]) <= 4 || Card.rank(hand[idx]) * 2 + stage < 16)) {
                            return idx;
                        }
                        // With one trump or none, a card that fails the rank test is still played
                        // at stage 0, so only later stages can end with -1.
                        if (stage == 0) return idx;
                    }
                }
                // -1 tells the caller that no card is added.
                return -1;
            } else {
                Game.logError("L3_Ad", "mov_" + seat);
                return -1;
            }
        } catch (Throwable err) {
            Game.logError("L3_Ad", err.getMessage());
        }
        return -1;
    }

    @Override
    public int chooseExtraCard(int seat) {
        try {
            if (seat < 2 || seat > 4) {
                seat = Game.gameView.defaultSeat;
            }
            if (seat >= 2 && seat <= 4) {
                updateState(seat);
                if (handSize < 1) return -1;

                // A non-trump card is tried only up to stage 2; later stages, or a hand with no
                // playable non-trump card, defer to the base strategy.
                if (stage <= 2) {
                    for (int idx = handSize - 1; idx >= 0; idx--) {
                        if (Card.suit(hand[idx]) != Game.gameView.trumpSuit && isPlayable(hand[idx])) {
                            return idx;
                        }
                    }
                }
            } else {
                Game.logError("L3_Ad2", "mov_" + seat);
                return -1;
            }
        } catch (Throwable err) {
            Game.logError("L3_Ad2", err.getMessage());
        }
        return super.chooseExtraCard(seat);
    }

    @Override
    public int chooseBeatingCard(int seat, int maxCard, boolean refreshTable) {
        try {
            if (seat < 2 || seat > 4) {
                seat = Game.gameView.defaultSeat;
            }
            if (seat >= 2 && seat <= 4) {
                // When refreshTable is false, the state from the previous updateState call is used
                // as it stands.
                if (refreshTable) {
                    updateState(seat);
                }
                if (tableCount == 0) {
                    Game.logError("L3_An", "cntT_0");
                    return -1;
                }
                // A negative maxCard means the card to beat is the last one on the table.
                if (maxCard < 0) {
                    maxCard = table[tableCount - 1];
                }
                for (int idx = handSize - 1; idx >= 0; idx--) {
                    // Needs the same suit and a higher rank. A trump card is spent only at
                    // rank 5 or lower, or up to stage 2.
                    if (Card.suit(hand[idx]) == Card.suit(maxCard) && (Card.rank(hand[idx]) > Card.rank(maxCard) && super.isPlayable(hand[idx]))) {
                        if (Card.suit(hand[idx]) != Game.gameView.trumpSuit) {
                            return idx;
                        } else if (Card.rank(hand[idx]) <= 5) {
                            return idx;
                        } else if (stage <= 2) {
                            return idx;
                        }
                    }
                }
                // This second pass skips the isPlayable check and prefers a card whose rank equals
                // its neighbour at idx - 1; alternative holds the first single card found from the
                // end.
                int alternative = -1;
                for (int idx = handSize - 1; idx >= 0; idx--) {
                    if (Card.suit(hand[idx]) == Card.suit(maxCard) && Card.rank(hand[idx]) > Card.rank(maxCard)) {
                        if (Card.suit(hand[idx]) != Game.gameView.trumpSuit || (Card.rank(hand[idx]) <= 5 || stage <= 2)) {
                            if (idx > 0 && Card.rank(hand[idx]) == Card.rank(hand[idx - 1])) {
                                if (alternative > 0) {
                                    // Example: maxCard rank 3 and alternative rank 6 give a gap of
                                    // 3; a pair card of rank 5 returns its own index because 5 - 6
                                    // = -1 <= 3 and 5 < 7, while a pair card of rank 8 returns
                                    // alternative.
                                    if ((Card.rank(hand[idx]) - Card.rank(hand[alternative]) <= Card.rank(hand[alternative]) - Card.rank(maxCard)) && Card.rank(hand[idx]) < 7) {
                                        return idx;
                                    } else {
                                        return alternative;
                                    }
                                }
                                return idx;
                            } else if (alternative == -1) {
                                alternative = idx;
                            }
                        }
                    }
                }
                if (alternative >= 0) {
                    return alternative;
                }
            } else {
                Game.logError("L3_An", "ans_" + seat);
                return -1;
            }
        } catch (Throwable err) {
            Game.logError("L3_An", err.getMessage());
        }
        // The base strategy receives the seat and maxCard as they may have been replaced above.
        return super.chooseBeatingCard(seat, maxCard, refreshTable);
    }
}
