/*
 * Runs a card game in which the local seat plays from the screen and the other seats are driven by
 * AppState.strategy. The constructor picks a strategy from AppState.strategyLevel, fills up to
 * four seats and orients their views. The overrides of attack, defend, throwIn, playCard and
 * defendWithIndex each first let the Game superclass approve the move, then use the card the
 * screen passed or ask the strategy for a hand index. Each accepted move is placed on a new thread
 * that sleeps by multiples of AppState.moveDelay, shows feedback through MainActivity and calls
 * the next phase: attack leads to defend, defend and defendWithIndex lead back to attack or to
 * endRound, and throwIn repeats until throwInsLeft runs out. The showPassNote, showAttackNote and
 * showThrowInNote flags are shared across these threads, and once cleared a flag suppresses its
 * note until it is set again.
 */
package tm.telveto.ga;

import android.content.Context;

import tm.telveto.AppState;
import tm.telveto.Card;
import tm.telveto.Game;
import tm.telveto.Hand;
import tm.telveto.MainActivity;
import tm.telveto.go.dlgJoinB;

//humans and A.I. players
public class GameA
        extends Game   {


    public GameA(Context context_)  {
        super(context_, 0,1);

        try  {

            {       //set Strategy

                dlgJoinB.reset();

                // Levels 2 and 3 select AggressiveStrategy and CautiousStrategy, while level 1 and
                // any other value, including 0 or an out-of-range number, fall through to
                // CardRank, so every level yields a strategy.
                switch (AppState.strategyLevel)  {
                    case 2:
                        AppState.strategy =new AggressiveStrategy();
                        break;
                    case 3:
                        AppState.strategy=new CautiousStrategy();
                        break;
                    case 1:
                    default:
                        AppState.strategy=new CardRank();
                }
            }

            //players
            AppState.setPlayer(this, 1,"1"+ AppState.playerName);
            // Seats follow the player count: with 2 players seats 2 and 4 are passed an empty
            // string, with 3 only seat 4 gets a name, and with 4 all four seats are named; seats 1
            // and 3 are always passed a name.
            AppState.setPlayer(this, 2, AppState.playerCount==4?"1Paul":"");
            AppState.setPlayer(this, 3,"0Mary");
            AppState.setPlayer(this, 4,AppState.playerCount>2?"1Peter":"");

            {  //drawables
                // Each view is adjusted only when its player is non-null and active and the view
                // exists, so a seat whose player is null or inactive keeps its default view.
                if (AppState.player1!=null && AppState.player1.active && playerView1!=null)
                    playerView1.place(null, 0);
                if (AppState.player2!=null && AppState.player2.active && playerView2!=null)  {
                    // Side seats rotate the whole view about its top-left corner and
                    // counter-rotate the cards: seat 2 turns 90 degrees with cards at 270, and
                    // seat 4 turns 270 with cards at 90, so each pair adds up to 360.
                    playerView2.setPivotX(0);
                    playerView2.setPivotY(0);
                    playerView2.setRotation(90);
                    playerView2.setCardRotation(270);
                }
                if (AppState.player3!=null && AppState.player3.active && playerView3!=null)  {
                    // Seat 3's view is flipped and shifted horizontally by AppState.viewOffset.
                    playerView3.flip();
                    playerView3.setOffset(AppState.viewOffset,0);
                }
                if (AppState.player4!=null && AppState.player4.active && playerView4!=null)  {
                    playerView4.setPivotX(0);
                    playerView4.setPivotY(0);
                    playerView4.setRotation(270);
                    playerView4.setCardRotation(90);
                }
            }
        }
        catch(Throwable t)  {
            // Any failure during setup is logged and swallowed, so the object is still
            // constructed, possibly with only some seats or views set up.
            AppState.logError("GaA_",t.getMessage());
        }

    }

    /**
     * Plays one attacking card and returns true only when a placement thread was started. It
     * returns false when Game refuses the attack, the hand is missing or empty, the strategy
     * yields, or no card was passed for a local attacker. Because the card is placed on a worker
     * thread, the caller sees true before the card reaches the table.
     */
    @Override
    protected boolean attack(Card cardToPlay)    {
        boolean r=false;
        try  {
            if (super.attack(null))  {

                // The table count is read before any choice: zero means an opening card is needed,
                // and anything more means the card joins cards already down.
                final int currentTableCardsCnt=AppState.table.count();

                final Hand hand= AppState.getHand(attacker);
                if (hand==null)    {
                    AppState.logError("GaA_M1","hand"+attacker+"_null");
                }
                else  {
                    // An attacker with no cards ends the attack through Game at once, and the
                    // method returns false.
                    if  (hand.count()==0)   {       //yield
                        super.endAttack();
                    }
                    else  {         //play

                        // When the card is null and the local player is the attacker, this block
                        // is skipped and cardToPlay stays null, so no card is played.
                        if (cardToPlay==null && localPlayer!= (this.attacker)) {       //play automatic, not from screen, even if attacked is currant player

                            int cardInd = currentTableCardsCnt==0 ?
                                    AppState.strategy.chooseFirstAttack(attacker) :    //first card after (previous attack was successful or this is first attack)
                                    AppState.strategy.chooseNextAttack(attacker);       //additional attack card

                            // If the strategy has no follow-up card, chooseAnyAttack gets a second
                            // chance; on an empty table there is no fallback, so -1 from
                            // chooseFirstAttack leads straight to yielding.
                            if (cardInd < 0 && currentTableCardsCnt>0)
                                cardInd = AppState.strategy.chooseAnyAttack(attacker);

                            if (cardInd < 0)    {    //yield
                                // The pass note shows at most once until showPassNote is set
                                // again, and only a yield by the first attacker sets it again:
                                // with attacker 3 equal to firstAttacker 3 the flag is set, so the
                                // next pass is announced.
                                new Thread()    {
                                    public void run()  {
                                        try  {
                                            if (showPassNote) {
                                                showPassNote = false;
                                                ((MainActivity) getContext()).showPass(hand.owner);
                                                try {sleep(500);} catch (Throwable t){}
                                            }
                                            if (attacker == firstAttacker)     //new attack after this attack
                                                showPassNote=true;
                                            try {sleep(AppState.moveDelay);} catch (Throwable t)  {}
                                            // GameA.super is needed because plain super inside the
                                            // anonymous Thread would refer to Thread; this reaches
                                            // Game's endAttack.
                                            GameA.super.endAttack();  //yield
                                        }
                                        catch(Throwable t)   {
                                            AppState.logError("GaA_M2",t.getMessage());
                                        }
                                    }
                                }.start();
                                return false;
                            }
                            // A null result from hand.get is logged and the move is abandoned with
                            // false.
                            cardToPlay = hand.get(cardInd);     //play atomatic
                            if (cardToPlay == null) {
                                AppState.logError("GaA_M3", "c" + cardInd + "_null");
                                return false;
                            }
                        }
                        if (cardToPlay!=null) {
                            // cardToPlay is reassigned above, so it is not effectively final; the
                            // copy lets the anonymous thread read it.
                            final Card cardToPlayX=cardToPlay;

                            new Thread()   {
                                public void run() {
                                    try  {
                                        // Only a successful placement continues the turn; a false
                                        // result ends the thread with no further move.
                                        if (placeCard(attacker,cardToPlayX,-1))  {
                                            // A seat number below 1 after placement is logged with
                                            // all three seat fields, and the turn is not passed
                                            // on.
                                            if (attacker < 1)
                                                AppState.logWarning("GaA_M5", "f_" + firstAttacker + "_M_" + attacker + "_A_" + defender);
                                            else {
                                                //feedback
                                                if (localPlayer!= (attacker) && showAttackNote) {
                                                    // The attack note names the card's rank, appears
                                                    // only for a non-local attacker while showAttackNote
                                                    // is set, and is framed by 300 ms pauses.
                                                    try {sleep(300);} catch (Throwable t){}
                                                    showAttackNote=false;
                                                    ((MainActivity) getContext()).showAttack(hand.owner, CardRank.rank(cardToPlayX.code));
                                                    try {sleep(300);} catch (Throwable t){}
                                                }

                                                // After four move delays the defender is asked to
                                                // respond, and defend(null) lets the strategy choose
                                                // unless the defender is the local player.
                                                try {sleep(AppState.moveDelay * 4);} catch (Throwable t) {}
                                                defend(null);
                                            }
                                        }
                                    }
                                    catch(Throwable t)   {
                                        AppState.logError("GaA_M6",t.getMessage());
                                    }

                                }
                            }.start();
                            r=true;
                        }
                    }
                }
            }
        }
        catch (Throwable t)   {
            // An exception before the thread starts leaves r false.
            AppState.logError("GaA_M",t.getMessage());
        }
        return r;
    }

    /**
     * Responds to the table for the current defender: a non-local defender may transfer, defer to
     * slot defence, take the cards or beat with a chosen card. Transfer, slot defence and taking
     * the cards all return false even though a move happens, so true means only that a beating
     * card is being placed by this method.
     */
    @Override
    protected boolean defend(Card cardToPlay)  {

        boolean r=false;
        try  {
            if (super.defend(null))  {

                final Hand hand=AppState.getHand(defender);
                if (hand==null)   {
                    AppState.logError("GaA_An1","hand"+defender+"_null");
                }
                else {          //play
                    if (cardToPlay==null && this.localPlayer!= (defender))   {

                        // Variants above 0 enable transfer and slot defence, while variant 0 goes
                        // straight to the single-card defence below.
                        if (AppState.gameVariant>0)     {

                            // A transfer is tried only when Game allows it, and a negative
                            // chooseTransfer index falls through to the other defence paths.
                            if (super.canTransfer()) {

                                int cardInd = AppState.strategy.chooseTransfer(defender);
                                if (cardInd >= 0) {
                                    final Card cardToPlayX = hand.get(cardInd);
                                    if (cardToPlayX == null) {
                                        AppState.logError("GaA_An2", "loPe_cnt_" + hand.count() + "_ind_" + cardInd);
                                        return false;
                                    }
                                    else  {
                                        // The transfer runs through playCard on its own thread,
                                        // and the method returns false because this defence places
                                        // nothing itself.
                                        new Thread()   {
                                            public void run() {
                                                try  {
                                                    playCard(cardToPlayX);
                                                }
                                                catch(Throwable t)   {
                                                    AppState.logError("GaA_An3",t.getMessage());
                                                }
                                            }
                                        }.start();
                                        return false;
                                    }
                                }
                            }

                            // In slot-defence mode the strategy only decides whether to defend at
                            // all; defendWithIndex then picks a card for each unbeaten attack
                            // card, and a refusal takes the cards.
                            if (AppState.isSlotDefense())  {

                                if (AppState.strategy.shouldDefend(defender)) {
                                    defendWithIndex(null, -1);
                                    return false;
                                }
                                else
                                    takeCards();                                  //yield
                                return false;
                            }
                        }

                        // The -1 and true arguments are passed unchanged to chooseDefense; a
                        // negative result means the strategy declines, so the defender takes the
                        // cards.
                        int cardInd = AppState.strategy.chooseDefense(defender,-1,true);
                        if (cardInd<0)  {       //yield
                            takeCards();
                            return false;
                        }
                        cardToPlay = hand.get(cardInd);
                        if (cardToPlay==null)   {
                            AppState.logError("GaA_An6","loAn_cnt_"+hand.count()+"_ind_"+cardInd);
                            return false;
                        }
                    }
                    if (cardToPlay!=null)  {
                        final Card cardToPlayX=cardToPlay;

                        new Thread()   {
                            public void run() {
                                try  {
                                    if (placeCard(defender,cardToPlayX,-1)) {
                                        if (defender < 1)
                                            AppState.logWarning("GaA_An8", "f_" + firstAttacker + "_M_" + attacker + "_A_" + defender);
                                        else {
                                            //feedback
                                            if (defender!= (localPlayer) && hand.count()==0 && CardRank.suit(cardToPlayX.code)!=trumpSuit)    {
                                                // The out-of-cards note is shown only when a
                                                // non-local defender has just emptied the hand with
                                                // a card whose suit is not trumpSuit; a last card of
                                                // the trump suit shows nothing.
                                                try {sleep(300);} catch (Throwable t){}
                                                ((MainActivity) getContext()).showOutOfCards(hand.owner);
                                                try {sleep(1000);} catch (Throwable t){}
                                            }

                                            // The round ends when the defender has no cards left
                                            // or the table holds 12 cards, six attack-and-beat
                                            // pairs; otherwise the attacker gets another turn.
                                            if (hand.count()==0 || AppState.table.count()>=12)
                                                endRound(attacker);     //nothing more to throw in
                                            else {

                                                {  //four pairs: attacking cards share one rank, beating cards another
                                                    // With exactly 8 cards, even indexes hold attack
                                                    // cards and odd indexes the beats. For example,
                                                    // ranks 6,9,6,9,6,9,6,9 give v1 6 and v2 9, every
                                                    // check matches, and the round ends; the return
                                                    // skips attack(null).
                                                    if (AppState.table.count()==8)  {
                                                        Card c1=AppState.table.get(0);
                                                        Card c2=AppState.table.get(1);
                                                        Card c3=AppState.table.get(2);
                                                        Card c4=AppState.table.get(3);
                                                        Card c5=AppState.table.get(4);
                                                        Card c6=AppState.table.get(5);
                                                        Card c7=AppState.table.get(6);
                                                        Card c8=AppState.table.get(7);

                                                        if (c1!=null && c2!=null && c3!=null && c4!=null && c5!=null && c6!=null && c7!=null && c8!=null)    {
                                                            int v1 = CardRank.rank(c1.code);
                                                            int v2 = CardRank.rank(c2.code);
                                                            if (v1==CardRank.rank(c3.code) && v1==CardRank.rank(c5.code) && v1==CardRank.rank(c7.code))
                                                                if (v2==CardRank.rank(c4.code) && v2==CardRank.rank(c6.code) && v2==CardRank.rank(c8.code))    {
                                                                    endRound(attacker);
                                                                    return;
                                                                }
                                                        }
                                                    }

                                                }

                                                // After four move delays, attack(null) lets the
                                                // attacker add a card, continuing the attack-defend
                                                // loop.
                                                try {sleep(AppState.moveDelay * 4);} catch (Throwable t){}
                                                attack(null);
                                            }
                                        }
                                    }
                                }
                                catch(Throwable t)   {
                                    AppState.logError("GaA_An9",t.getMessage());
                                }
                            }
                        }.start();
                        r=true;
                    }
                }
            }
        }
        catch (Throwable t)   {
            AppState.logError("GaA_An",t.getMessage());
        }
        return r;
    }


    /**
     * Lets the attacker add cards, one per call, until the strategy passes, the hand empties or
     * throwInsLeft reaches zero. Each placed card lowers throwInsLeft and the thread calls throwIn
     * again, so a single call can chain several cards.
     */
    @Override
    protected boolean throwIn(Card cardToPlay)    {
        boolean r=false;
        try  {

            if (super.throwIn(null))  {

                final Hand hand=AppState.getHand(attacker);
                if (hand==null)   {
                    AppState.logError("GaA_Ad1","hand"+attacker+"_null");
                }
                else    {
                    // An empty hand ends the throw-in through Game and returns false.
                    if (hand.count()==0) {   //yield
                        super.endThrowIn();
                    }
                    else {    //play

                        if (cardToPlay==null && localPlayer!= (attacker))   {

                            // A negative index means the strategy passes; the pass is handled on a
                            // worker thread after one move delay and ends the throw-in.
                            int cardInd = AppState.strategy.chooseThrowIn(attacker);
                            if (cardInd<0) {
                                new Thread(){
                                    public void run() {
                                        try {sleep(AppState.moveDelay);} catch (Throwable t){}
                                        try  {

                                            // Unlike attack, a pass here never sets showPassNote
                                            // again, so after one note no later pass is announced
                                            // until attack sets the flag.
                                            if (showPassNote) {
                                                showPassNote = false;
                                                ((MainActivity) getContext()).showPass(hand.owner);
                                                try {sleep(500);} catch (Throwable t){}
                                            }

                                            endThrowIn();                         //player 'out' or yield
                                        }
                                        catch(Throwable t)   {
                                            AppState.logError("GaA_Ad2",t.getMessage());
                                        }
                                    }
                                }.start();
                                return false;
                            }
                            cardToPlay = hand.get(cardInd);
                            if (cardToPlay==null)   {
                                AppState.logError("GaA_Ad3","loTa_cnt_"+hand.count()+"_ind_"+cardInd);
                                return false;
                            }
                        }
                        if (cardToPlay!=null)  {

                            final Card cardToPlayX=cardToPlay;
                            new Thread()   {
                                public void run() {
                                    try  {
                                        // The throw-in note also clears showPassNote, so a pass
                                        // that follows shows no pass note.
                                        if (localPlayer!= (attacker) && showThrowInNote) {   //feedback
                                            showThrowInNote = false;
                                            showPassNote = false;
                                            ((MainActivity) getContext()).showThrowIn(hand.owner);
                                            try {sleep(1000);} catch (Throwable t){}
                                        }

                                        if (placeCard(attacker,cardToPlayX,-1))  {
                                            if (attacker < 1)
                                                AppState.logWarning("GaA_Ad5", "f_" + firstAttacker + "_M_" + attacker + "_A_" + defender);
                                            else {
                                                // throwInsLeft counts the cards still allowed: with
                                                // 2 left, the first card leaves 1 and throwIn runs
                                                // again, and the second leaves 0 and calls
                                                // finishThrowIn.
                                                --throwInsLeft;
                                                if (throwInsLeft<=0)
                                                    finishThrowIn();     //final throwing in
                                                else   {
                                                    try {sleep(AppState.moveDelay);} catch (Throwable t) {}
                                                    // Re-entering from the worker thread lets the
                                                    // strategy pick the next card; for a local attacker
                                                    // no card is passed, so the next one must come from
                                                    // the screen.
                                                    throwIn(null);                                //play
                                                }
                                            }
                                        }
                                    }
                                    catch(Throwable t)   {
                                        AppState.logError("GaA_Ad6",t.getMessage());
                                    }
                                }
                            }.start();
                            r=true;
                        }
                    }
                }
            }
        }
        catch (Throwable t)   {
            AppState.logError("GaA_Ad",t.getMessage());
        }
        return r;
    }


    /**
     * Places a transferred card for the defender at the slot index returned by Game's playCard,
     * and returns that index, or -1 when the card is null, Game rejects it or an error occurs. The
     * parameter card and r_ are effectively final, so the thread uses them without copies.
     */
    @Override
    protected int playCard(Card card)   {

        int r=-1;
        try  {

            if (card==null)
                AppState.logError("GaA_P1","c_0");
            else  {
                int r_=super.playCard(null);
                if (r_>=0)    {
                    new Thread()   {
                        public void run() {
                            try  {
                                if (placeCard(defender,card,r_)) {
                                    // The transfer note shows the card's rank, and only for a
                                    // non-local defender whose hand is found; onCardPlayed runs
                                    // after every successful placement, with or without the note.
                                    if (localPlayer!= (defender)) {     //feedback
                                        Hand hand = AppState.getHand(defender);
                                        if (hand != null) {
                                            try {sleep(300);} catch (Throwable t) {}
                                            ((MainActivity) getContext()).showTransfer(hand.owner, CardRank.rank(card.code));
                                        }
                                    }
                                    onCardPlayed();
                                }
                            }
                            catch(Throwable t)   {
                                AppState.logError("GaA_P2",t.getMessage());
                            }
                        }
                    }.start();
                    r=r_;
                }
            }
        }
        catch (Throwable t)   {
            AppState.logError("GaA_P",t.getMessage());
        }
        return r;
    }


    /**
     * Beats one attack card at a table slot. screenIndex comes from the screen for the local
     * defender, while a negative value lets AppState.findSlot choose. After each placement the
     * thread looks for the next unbeaten card and calls this method again, so a computer defender
     * beats the table card by card before the round ends or the attack resumes.
     */
    @Override
    protected boolean defendWithIndex(Card cardToPlay, int screenIndex) {

        boolean r=false;
        try  {
            if (super.defendWithIndex(null,-1))   {

                final Hand hand=AppState.getHand(defender);
                if (hand==null)    {
                    AppState.logError("GaA_AP1","hand"+defender+"_null");
                }
                else {

                    if (cardToPlay==null && this.localPlayer!= (defender))  {

                        int cardInd=-1;
                        // Pairs occupy slots 0-1, 2-3, 4-5 and 6-7, and the first attack card with
                        // an empty partner slot is the target whose code goes to chooseDefense; if
                        // no slot qualifies, cardInd stays -1 and the defender takes the cards.
                        for (int k=0;k<8;k+=2)  {
                            Card c=AppState.table.get(k);
                            if (c!=null)  {
                                Card c1=AppState.table.get(k+1);
                                if (c1==null) {       //point to place card to
                                    cardInd=AppState.strategy.chooseDefense(defender,c.code,true);
                                    break;
                                }
                            }
                        }

                        if (cardInd<0)  {           //yield
                            super.takeCards();
                            return false;
                        }
                        cardToPlay = hand.get(cardInd); //play
                        if (cardToPlay==null)   {
                            AppState.logError("GaA_AP2","c"+cardInd+"_null");
                            return false;
                        }

                    }
                    if (cardToPlay!=null)  {

                        // A negative screenIndex is resolved with findSlot; if that also fails,
                        // nothing is placed, and the failure is logged only for a computer
                        // defender.
                        int screenIndex_=screenIndex;
                        if (screenIndex_<0)
                            screenIndex_=AppState.findSlot(cardToPlay);

                        if (screenIndex_<0) {
                            if (this.localPlayer!= (defender))
                                AppState.logError("GaA_AP3", "f_" + firstAttacker + "_M_" + attacker + "_A_" + defender+"_pl_"+localPlayer);
                        }
                        else {

                            final Card cardToPlayX = cardToPlay;
                            final int k = screenIndex_;
                            new Thread()   {
                                public void run() {
                                    try  {
                                        if (placeCard(defender, cardToPlayX, k)) {
                                            if (defender < 1)
                                                AppState.logWarning("GaA_AP5", "f_" + firstAttacker + "_M_" + attacker + "_A_" + defender);
                                            else {
                                                // This scan stops at the first empty attack slot, so
                                                // only pairs running without a gap from slot 0 are
                                                // checked; the first unbeaten card triggers another
                                                // defendWithIndex after two move delays and ends
                                                // this thread.
                                                for (int t = 0; t < 8; t += 2) {
                                                    Card c = AppState.table.get(t);
                                                    if (c != null) {
                                                        Card c1 = AppState.table.get(t + 1);
                                                        if (c1 == null) {       //play atomatic
                                                            try {sleep(AppState.moveDelay*2);} catch (Throwable tt) {}
                                                            defendWithIndex(null,-1);
                                                            return;
                                                        }
                                                    }
                                                    else
                                                        break;
                                                }

                                                // These are the same end conditions as in defend: an
                                                // empty hand or 12 table cards end the round.
                                                if (hand.count()==0 || AppState.table.count()>=12)
                                                    endRound(attacker);       //nothing more to throw in
                                                else {

                                                    {  //four pairs: attacking cards share one rank, beating cards another
                                                        // This is the same four-pair rank check as in
                                                        // defend; for example, ranks 10,12,10,12,10,12,10,12
                                                        // end the round with no further attack.
                                                        if (AppState.table.count()==8)  {
                                                            Card c1=AppState.table.get(0);
                                                            Card c2=AppState.table.get(1);
                                                            Card c3=AppState.table.get(2);
                                                            Card c4=AppState.table.get(3);
                                                            Card c5=AppState.table.get(4);
                                                            Card c6=AppState.table.get(5);
                                                            Card c7=AppState.table.get(6);
                                                            Card c8=AppState.table.get(7);

                                                            if (c1!=null && c2!=null && c3!=null && c4!=null && c5!=null && c6!=null && c7!=null && c8!=null)    {
                                                                int v1 = CardRank.rank(c1.code);
                                                                int v2 = CardRank.rank(c2.code);
                                                                if (v1==CardRank.rank(c3.code) && v1==CardRank.rank(c5.code) && v1==CardRank.rank(c7.code))
                                                                    if (v2==CardRank.rank(c4.code) && v2==CardRank.rank(c6.code) && v2==CardRank.rank(c8.code))    {
                                                                        endRound(attacker);
                                                                        return;
                                                                    }
                                                            }
                                                        }

                                                    }

                                                    // When no unbeaten card is left and the round goes
                                                    // on, the attacker plays again after four move
                                                    // delays.
                                                    try {sleep(AppState.moveDelay * 4);} catch (Throwable t){}
                                                    attack(null);
                                                }
                                            }
                                        }
                                    }
                                    catch(Throwable t)   {
                                        AppState.logError("GaA_AP6",t.getMessage());
                                    }

                                }
                            }.start();
                            r=true;
                        }
                    }
                }
            }
        }
        catch (Throwable t)   {
            // Errors leave r false, so the caller treats the move as not started.
            AppState.logError("GaA_AP",t.getMessage());
        }
        return r;
    }



}
