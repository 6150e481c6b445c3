/*
 * Runs the computer-controlled seats of a card game in which attackers lay cards on a shared table
 * and a defender beats them, transfers them or takes them. The constructor picks a strategy from
 * Game.difficulty, fills up to four seats and turns their card views. Each overridden move first
 * asks the superclass whether the move is allowed. If the seat is a computer and no card was
 * given, it asks Game.aiStrategy for a hand index, where a negative index means no card. The card
 * is then played on a new background thread after pauses based on Game.moveDelay. These threads
 * chain into the next move: attack leads to defend, defend and addToTable lead back to attack, and
 * addCards repeats until attacksLeft runs out. Inherited flags such as needsClearHighlight gate
 * one-off screen hints.
 */
package tm.telveto.ai;

import android.content.Context;

import telveto.ads.Card;
import telveto.ads.Game;
import telveto.ads.Hand;
import telveto.ads.MainActivity;
import telveto.ads.Player;
import tm.telveto.layout.Layouts;

public class ComputerPlayer extends Player
{

	public ComputerPlayer(Context context)
	{
		super(context, 0, 1);

		try
		{
			Layouts.init();

			// Difficulty 2 selects BaseAi and 3 selects AiStrategy; any other value falls back to
			// SimpleAi. The strategy sits in a static Game field, so every seat shares it and a
			// later construction replaces it.
			switch (Game.difficulty)
			{
				case 2:
					Game.aiStrategy = new BaseAi();
					break;
				case 3:
					Game.aiStrategy = new AiStrategy();
					break;
				default:
					Game.aiStrategy = new SimpleAi();
					break;
			}

			// Each seat string is a one-digit flag followed by a name, and an empty string is
			// passed for a seat that is left out. Seats 1 and 3 are always filled, seat 2 only
			// with four players, and seat 4 with three or more.
			Game.applySeat(this, 1, "1" + Game.playerName);
			Game.applySeat(this, 2, Game.playerCount == 4? "1Paul" : "");
			Game.applySeat(this, 3, "0Mary");
			Game.applySeat(this, 4, Game.playerCount > 2? "1Peter" : "");

			// A seat's view is adjusted only when its Game seat exists and is active and its card
			// view is present.
			if (Game.seat1 != null && Game.seat1.active && seat1Cards != null)
			{
				seat1Cards.setImage(null, 0);
			}

			if (Game.seat2 != null && Game.seat2.active && seat2Cards != null)
			{
				// Seats 2 and 4 pivot on the top-left corner and use mirrored rotation and angle
				// pairs, 90/270 and 270/90.
				seat2Cards.setPivotX(0);
				seat2Cards.setPivotY(0);
				seat2Cards.setRotation(90);
				seat2Cards.setAngle(270);
			}

			if (Game.seat3 != null && Game.seat3.active && seat3Cards != null)
			{
				seat3Cards.reset();
				seat3Cards.setImage(Game.cardFaceDown, 0);
			}

			if (Game.seat4 != null && Game.seat4.active && seat4Cards != null)
			{
				seat4Cards.setPivotX(0);
				seat4Cards.setPivotY(0);
				seat4Cards.setRotation(270);
				seat4Cards.setAngle(90);
			}
		}
		catch (Throwable t)
		{
			// Any setup failure is logged and swallowed, so construction completes even if seats
			// are only partly configured.
			Game.logError("GaA_", t.getMessage());
		}
	}


	/**
	 * Returns true only when a card was scheduled to be played. A scheduled pass, a refused move
	 * or a human attacker given a null card all return false.
	 */
	@Override
	protected boolean attack(final Card card)
	{
		boolean handled = false;

		try
		{
			if (super.attack(null))
			{
				int cnt = Game.table.size();
				final Hand hand = Game.getHand(attacker);

				// If the attacker's hand is empty there is nothing to lead, so the attacker passes
				// at once.
				if (hand == null) Game.logError("GaA_M1", "hand" + attacker + "_null");
				else if (hand.size() == 0) pass();
				else
				{
					Card c = card;
					int ind;

					if (card == null && human != attacker)
					{
						// On an empty table (cnt 0) the strategy picks a leading card, otherwise a
						// follow-up card. If the follow-up chooser returns a negative index,
						// chooseExtraCard gets a second try.
						if (cnt == 0) ind = Game.aiStrategy.chooseAttackCard(attacker);
						else ind = Game.aiStrategy.chooseFollowUpCard(attacker);

						if (ind < 0 && cnt > 0) ind = Game.aiStrategy.chooseExtraCard(attacker);

						if (ind < 0)
						{
							// The pass runs on its own thread so the caller returns at once. A
							// pending highlight is cleared first, with a 500 ms pause, and the
							// flag is set again when the attacker holds the turn, so the next pass
							// clears it.
							new Thread() { public void run() {

								try
								{
									if (needsClearHighlight)
									{
										needsClearHighlight = false;
										((MainActivity) getContext()).clearHandHighlight(hand.view);

										try { Thread.sleep(500); } catch (Throwable t) {}
									}

									if (attacker == turn) needsClearHighlight = true;

									try { Thread.sleep(Game.moveDelay); } catch (Throwable t) { }

									// The qualified call is needed because a plain super inside
									// the anonymous Thread would refer to Thread, not Player.
									ComputerPlayer.super.pass();
								}
								catch (Throwable t) { Game.logError("GaA_M2", t.getMessage()); }

							} }.start();
						}
						else
						{
							c = hand.get(ind);
							if (c == null) Game.logError("GaA_M3", "c" + ind + "_null");
						}
					}

					if (c != null)
					{
						final Card chosen = c;

						new Thread() { public void run() {

							try
							{
								if (playCard(attacker, chosen, -1))
								{
									// If the play succeeded but attacker is below 1, a warning is
									// logged and the chain stops here.
									if (attacker < 1) Game.logWarning("GaA_M5", "f_" + turn + "_M_" + attacker + "_A_" + defender);
									else
									{
										// The attack hint appears only for a computer attacker,
										// and only while needsAttackIntro is set, with 300 ms
										// before and after it.
										if (human != attacker && needsAttackIntro)
										{
											try { Thread.sleep(300); } catch (Throwable t) {}

											needsAttackIntro = false;
											((MainActivity) getContext()).showAttackCard(hand.view, SimpleAi.rank(chosen.value));

											try { Thread.sleep(300); } catch (Throwable t) {}
										}

										try { Thread.sleep(4 * Game.moveDelay); } catch (Throwable t) { }

										// Hands control to the defender, which chooses its own
										// reply.
										defend(null);
									}
								}
							}
							catch (Throwable t) { Game.logError("GaA_M6", t.getMessage()); }

						}}.start();

						// Set before the thread has run, so true means a play was scheduled, not
						// that playCard succeeded.
						handled = true;
					}
				}
			}
		}
		catch (Throwable t)
		{
			Game.logError("GaA_M", t.getMessage());
		}

		return handled;
	}


	@Override
	protected boolean defend(final Card card)
	{
		boolean handled = false;

		try
		{
			if (super.defend(null))
			{
				final Hand hand = Game.getHand(defender);

				if (hand == null) Game.logError("GaA_An1", "hand" + attacker + "_null");
				else
				{
					Card c = card;
					int ind;

					if (card == null && human != defender)
					{
						// When Game.rounds is 0, the transfer and endgame branches are skipped and
						// the defender goes straight to beating.
						if (Game.rounds > 0)
						{
							// If a transfer is allowed but the strategy returns a negative index,
							// the code falls through to the endgame and beating logic.
							if (canTransfer())
							{
								if ((ind = Game.aiStrategy.chooseTableCard(defender)) >= 0)
								{
									final Card transferCard = hand.get(ind);
									if (transferCard == null) Game.logError("GaA_An2","loPe_cnt_" + hand.size() + "_ind_" + ind);
									else
									{
										new Thread() { public void run() {
											try { parry(transferCard); }
											catch (Throwable t) { Game.logError("GaA_An3", t.getMessage()); }
										} }.start();
									}

									// Returns false even when a transfer has been scheduled.
									return handled;
								}
							}

							if (Game.isEndgame())
							{
								if (Game.aiStrategy.canAddToTable(defender))
								{
									// In the endgame the defender either covers through
									// addToTable, which picks its own cards, or takes the table.
									addToTable(null, -1);
								}
								else take();

								return handled;
							}
						}

						ind = Game.aiStrategy.chooseBeatingCard(defender, -1, true);

						if (ind < 0)
						{
							// If no beating card is found, the defender takes the table and the
							// method returns false.
							take();
							return handled;
						}
						else
						{
							c = hand.get(ind);

							if (c == null) Game.logError("GaA_An6","loAn_cnt_" + hand.size() + "_ind_" + ind);
						}
					}

					if (c != null)
					{
						final Card chosen = c;

						new Thread() { public void run() {

							try
							{
								if (playCard(defender, chosen, -1))
								{
									if (defender < 1) Game.logWarning("GaA_An8", "f_" + turn + "_M_" + attacker + "_A_" + defender);
									else
									{
										// A computer defender that has just emptied its hand with
										// a non-trump card gets its hand highlighted for one
										// second.
										if (defender != human && hand.size() == 0 &&
											SimpleAi.suit(chosen.value) != trumpSuit)
										{
											try { Thread.sleep(300); } catch (Throwable t) {}
											((MainActivity) getContext()).highlightHand(hand.view);
											try { Thread.sleep(1000); } catch (Throwable t) {}
										}

										// The turn ends when the defender runs out of cards or the
										// table holds 12 or more cards.
										if (hand.size() == 0 || Game.table.size() >= 12) endTurn(attacker);
										else
										{
											// With exactly 8 cards, the even slots are attack
											// cards and the odd slots are covering cards. For
											// example, attack ranks 5,5,5,5 covered by ranks
											// 7,7,7,7 end the turn, while a 6 at slot 4 lets play
											// continue.
											if (Game.table.size() == 8)
											{
												Card c0 = Game.table.get(0);
												Card c1 = Game.table.get(1);
												Card c2 = Game.table.get(2);
												Card c3 = Game.table.get(3);
												Card c4 = Game.table.get(4);
												Card c5 = Game.table.get(5);
												Card c6 = Game.table.get(6);
												Card c7 = Game.table.get(7);

												if (c0 != null && c1 != null && c2 != null && c3 != null && c4 != null &&
													c5 != null && c6 != null && c7 != null)
												{
													int r0 = SimpleAi.rank(c0.value);
													int r1 = SimpleAi.rank(c1.value);

													// All attack cards share one rank and all covering cards another: end the turn.
													if (r0 == SimpleAi.rank(c2.value) &&
														r0 == SimpleAi.rank(c4.value) &&
														r0 == SimpleAi.rank(c6.value) &&
														r1 == SimpleAi.rank(c3.value) &&
														r1 == SimpleAi.rank(c5.value) &&
														r1 == SimpleAi.rank(c7.value))
													{
														endTurn(attacker);
														return;
													}
												}
											}

											try { Thread.sleep(4 * Game.moveDelay); } catch (Throwable t) { }

											// If the turn has not ended, the attacker gets its
											// next move after four move delays.
											attack(null);
										}
									}
								}
							}
							catch (Throwable t) { Game.logError("GaA_An9", t.getMessage()); }

						}}.start();

						handled = true;
					}
				}
			}
		}
		catch (Throwable t)
		{
			Game.logError("GaA_An", t.getMessage());
		}

		return handled;
	}


	@Override
	protected boolean addCards(final Card card)
	{
		boolean handled = false;

		try
		{
			if (super.addCards(null))
			{
				final Hand hand = Game.getHand(attacker);

				if (hand == null) Game.logError("GaA_Ad1", "hand" + attacker + "_null");
				else if (hand.size() == 0) endAddCards();
				else
				{
					Card c = card;
					int ind;

					if (card == null && human != attacker)
					{
						// A negative index means nothing more to add, so a thread waits one move
						// delay, clears any highlight and closes the adding phase.
						if ((ind = Game.aiStrategy.chooseAddCard(attacker)) < 0)
						{
							new Thread() { public void run() {

								try { Thread.sleep(Game.moveDelay); } catch (Throwable t) { }

								try
								{
									if (needsClearHighlight)
									{
										needsClearHighlight = false;
										((MainActivity) getContext()).clearHandHighlight(hand.view);

										try { Thread.sleep(500); } catch (Throwable t) {}
									}

									endAddCards();
								}
								catch (Throwable t) { Game.logError("GaA_Ad2", t.getMessage()); }

							} }.start();
						}
						else
						{
							c = hand.get(ind);
							if (c == null) Game.logError("GaA_Ad3", "loTa_cnt_" + hand.size() + "_ind_" + ind);
							else handled = true;
						}
					}

					if (c != null)
					{
						final Card chosen = c;

						new Thread() { public void run() {

							try
							{
								// The defend hint flashes once per needsDefendIntro. Clearing
								// needsClearHighlight here keeps a later pass from clearing that
								// hand again.
								if (human != attacker && needsDefendIntro)
								{
									needsDefendIntro = false;
									needsClearHighlight = false;
									((MainActivity) getContext()).flashHand(hand.view);

									try { Thread.sleep(1000); } catch (Throwable t) { }
								}

								if (playCard(attacker, chosen, -1))
								{
									if (attacker < 1) Game.logWarning("GaA_Ad5", "f_" + turn + "_M_" + attacker + "_A_" + defender);
									else
									{
										// Each successful card uses up one attack. For example,
										// with attacksLeft 2 the first card leaves 1 and recurses,
										// and the second leaves 0 and calls endDefense.
										if (--attacksLeft > 0)
										{
											try { Thread.sleep(Game.moveDelay); } catch (Throwable t) { }
											addCards(null);
										}
										else endDefense();
									}
								}
							}
							catch (Throwable t) { Game.logError("GaA_Ad6", t.getMessage()); }

						}}.start();

						handled = true;
					}
				}
			}
		}
		catch (Throwable t)
		{
			Game.logError("GaA_Ad", t.getMessage());
		}

		return handled;
	}


	/**
	 * Returns the slot index granted by super.parry, or -1 when the card is null, the superclass
	 * refuses, or an exception occurs. The card is played into that slot on a background thread.
	 */
	@Override
	protected int parry(final Card card)
	{
		int idx = -1;

		try
		{
			if (card == null) Game.logError("GaA_P1","c_0");
			else
			{
				final int index = super.parry(null);

				if (index >= 0)
				{
					new Thread() { public void run() {

						try
						{
							if (playCard(defender, card, index))
							{
								// The defend hint is shown only for a computer defender, and
								// afterParry follows any successful play.
								if (human != defender)
								{
									Hand hand = Game.getHand(defender);

									if (hand != null)
									{
										try { Thread.sleep(300); } catch (Throwable t) {}
										((MainActivity) getContext()).showDefendCard(hand.view,
																					 SimpleAi.rank(card.value));
									}
								}

								afterParry();
							}
						}
						catch (Throwable t) { Game.logError("GaA_P2", t.getMessage()); }

					}}.start();

					idx = index;
				}
			}
		}
		catch (Throwable t)
		{
			Game.logError("GaA_P", t.getMessage());
		}

		return idx;
	}


	@Override
	protected boolean addToTable(final Card card, final int index)
	{
		boolean handled = false;

		try
		{
			if (super.addToTable(null, -1))
			{
				final Hand hand = Game.getHand(defender);

				if (hand == null) Game.logError("GaA_AP1", "hand" + defender + "_null");
				else
				{
					Card c = card;
					int ind = -1;

					if (card == null && human != defender)
					{
						// Beat the first attack card on the table that is still uncovered.
						for (int ii = 0; ii < 8; ii += 2)
						{
							Card attackCard = Game.table.get(ii);
							if (attackCard != null && Game.table.get(ii+1) == null)
							{
								ind = Game.aiStrategy.chooseBeatingCard(defender, attackCard.value, true);
								break;
							}
						}

						if (ind < 0)
						{
							// Calls Player's take directly instead of this class's move logic.
							super.take();
						}
						else
						{
							if ((c = hand.get(ind)) == null) Game.logError("GaA_AP2","c" + ind + "_null");
						}
					}

					if (c != null)
					{
						final Card chosen = c;
						// A caller-supplied index is used as given; otherwise Game.findSlot picks
						// a slot. A negative slot is logged only for computer defenders, and the
						// method returns false.
						final int slot = index < 0? Game.findSlot(c) : index;
						if (slot < 0)
						{
							if (human != defender) Game.logError("GaA_AP3","f_" + turn + "_M_" + attacker +
																 "_A_" + defender + "_pl_" + human);
						}
						else
						{
							new Thread() { public void run() {

								try
								{
									if (playCard(defender, chosen, slot))
									{
										if (defender < 1) Game.logWarning("GaA_AP5","f_" + turn + "_M_" + attacker + "_A_" + defender);
										else
										{
											// While an attack card is still uncovered, keep beating.

											for (int ii = 0; ii < 8; ii += 2)
											{
												Card attackCard = Game.table.get(ii);
												if (attackCard == null) break;
												if (Game.table.get(ii+1) == null)
												{
													try{Thread.sleep(Game.moveDelay * 2); } catch (Throwable t) {}
													addToTable(null, -1);
													return;
												}
											}

											// These are the same end checks as in defend: an empty
											// hand, a table of 12 or more cards, or the eight-card
											// pattern with matching ranks.
											if (hand.size() == 0 || Game.table.size() >= 12)
											{
												endTurn(attacker);
												return;
											}

											if (Game.table.size() == 8)
											{
												Card c0 = Game.table.get(0);
												Card c1 = Game.table.get(1);
												Card c2 = Game.table.get(2);
												Card c3 = Game.table.get(3);
												Card c4 = Game.table.get(4);
												Card c5 = Game.table.get(5);
												Card c6 = Game.table.get(6);
												Card c7 = Game.table.get(7);

												if (c0 != null && c1 != null && c2 != null && c3 != null && c4 != null
													&& c5 != null && c6 != null && c7 != null)
												{
													int r0 = SimpleAi.rank(c0.value);
													int r1 = SimpleAi.rank(c1.value);

													if (r0 == SimpleAi.rank(c2.value) &&
														r0 == SimpleAi.rank(c4.value) &&
														r0 == SimpleAi.rank(c6.value) &&
														r1 == SimpleAi.rank(c3.value) &&
														r1 == SimpleAi.rank(c5.value) &&
														r1 == SimpleAi.rank(c7.value))
													{
														// All attack cards share one rank and all covering cards another: end the turn.
														endTurn(attacker);
														return;
													}
												}
											}

											try { Thread.sleep(4 * Game.moveDelay); } catch (Throwable t) { }

											// Once every attack card is covered, the attacker
											// moves again after four move delays.
											attack(null);
										}
									}
								}
								catch (Throwable t) { Game.logError("GaA_AP6", t.getMessage()); }

							} }.start();

							handled = true;
						}
					}
				}
			}
		}
		catch (Throwable t)
		{
			Game.logError("GaA_AP", t.getMessage());
		}

		return handled;
	}
}
