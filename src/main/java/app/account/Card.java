/*
 * A playing card drawn as a render item whose motion queue drives its position and rotation. The
 * fly, slide, flip, rotate and lift methods only queue tweens, and updateMovement applies just the
 * head tween each frame, copying its value into the position or the CardNode's angles and popping
 * it when done. Rank and suit yield a code string, a point value and an ordering value, and the
 * static reversed flag switches both tables for every card at once. The x coordinate maps to one
 * of three slots in AchievementManager2.slotX.
 */
package app.account;

import com.badlogic.gdx.math.Vector2;

import animation.MoveTween;
import animation.Tween;
import animation.ValueTween;
import command.RenderItemCommand;

public class Card extends RenderItemCommand {

    /**
     * Static, so toggling it switches the points and order tables of every card at once.
     */
    public static boolean reversed = false;


    public String cardCode;
    /**
     * Mirrors the last Y-angle value applied on channel 1; starting at 180, rotateRight on a fresh
     * card tweens from 180 to 180.
     */
    public int angle = 180;
    public int baseAngle = 0;
    public Vector2 startPoint = null;
    public Vector2 currentPoint = null;
    public Vector2 targetPoint = null;
    public boolean moving = false;
    public float progress = 0.0f;
    public int rank = -1;
    public int suit = -1;


    public Card() {
        this.currentPoint = new Vector2(0.0f, 0.0f);
        this.targetPoint = new Vector2(0.0f, 0.0f);
    }

    public void moveUp(float v) {
        // Channel 2 tweens are written into the z coordinate of the node position, so this lifts
        // the card from 0 to v; with duration 0 it jumps straight there.
        getMotion().queueValue(new ValueTween(0,v,0), 2  );
    }
    /**
     * Kind 2 is a move tween and kind 1 a value tween; for value tweens, channel 1 sets the Y
     * angle, 2 the z position and 3 the Z angle. Only the head of the queue is applied per call.
     */
    public void updateMovement(float delta)
    {
        this.getMotion().update(delta);

        if (this.getMotion().isAnimating()) {
            Tween movement = this.getMotion().getQueue().peek();

            if (movement.getKind() == 2) {
                MoveTween move = (MoveTween) movement;

                this.getMotion().getPosition().coords[0] = move.getCurrent().x;
                this.getMotion().getPosition().coords[1] = move.getCurrent().y;
            } else if (movement.getKind() == 1) {
                if (movement.getChannel() == 1) {
                    ValueTween rotation = (ValueTween) movement;

                    this.getRotation().setYAngle(rotation.getValue());


                    angle = (int) rotation.getValue();

                }
                else if (movement.getChannel() == 2) {
                    ValueTween rotation = (ValueTween) movement;

                    this.getRotation().getPosition().coords[2] = rotation.getValue();
                }
                else if (movement.getChannel() == 3) {
                    ValueTween rotation = (ValueTween) movement;

                    this.getRotation().setZAngle(rotation.getValue());
                }
            }

            if (movement.isDone()) {
                this.getMotion().getQueue().pop();

                // A move that has not started yet begins from the current position
                if (this.getMotion().isAnimating()) {
                    // Without this reset, a queued move would jump back to the position captured
                    // when it was queued rather than continue from where the card now stands.
                    Tween mov2 = this.getMotion().getQueue().peek();
                    if (mov2.getKind() == 2) {
                        if (!mov2.isStarted()) {
                            MoveTween rotation = (MoveTween) mov2;

                            rotation.setStart(new Vector2(getMotion().getPosition().coords[0],getMotion().getPosition().coords[1]));
                        }
                    }
                }
            }
        }
    }




    public void flyTo(Vector2 end)
    {
        // The start point is copied at queue time; updateMovement replaces it if earlier tweens
        // move the card first. Flying takes 0.75 versus 0.25 for slideTo.
        getMotion().queueMove(new MoveTween(new Vector2(getMotion().getPosition().coords[0], getMotion().getPosition().coords[1] ), new Vector2(end), 0.75f));
    }

    public void slideTo(Vector2 end) {
        getMotion().queueMove(new MoveTween(new Vector2(getMotion().getPosition().coords[0], getMotion().getPosition().coords[1] ), new Vector2(end), 0.25f));
    }

    public void rotateRight() {
        getMotion().queueValue(new ValueTween(this.angle, 180, 0.25f), 1);

    }

    public void rotateLeft() {
        getMotion().queueValue(new ValueTween(this.angle, 0, 0.25f), 1);

    }

    public CardNode getRotation() {
        return (CardNode) this.node;
    }

    public String getCardCode() {
        return cardCode;
    }


    public int getSlot() {
        // Uses exact float equality, so any x that is not exactly one of the three slot values,
        // such as mid-flight, gives -1.
        if (getMotion().getPosition().coords[0] == AchievementManager2.slotX[0]) return 0;
        else if (getMotion().getPosition().coords[0] == AchievementManager2.slotX[1]) return 1;
        else if (getMotion().getPosition().coords[0] == AchievementManager2.slotX[2]) return 2;
        else return -1;
    }

    public int getRank() {
        return rank;
    }


    public int getPoints() {
        return reversed ? pointsForRankEven(rank): pointsForRankOdd(rank);
    }

    /**
     * Only five ranks score; for example rank 0 gives 11 and rank 2 gives 10, while rank 5 gives
     * 0. The scoring ranks total 30 per suit, or 120 across four suits, in both tables.
     */
    public static int pointsForRankOdd(int rank) {
        int points = 0;



        if (rank == 0) points = 11;
        else if (rank == 2) points = 10;
        else if (rank == 9) points = 4;
        else if (rank == 8) points = 3;
        else if (rank == 7) points = 2;

        return points;
    }

    public static int pointsForRankEven(int rank) {
        int points = 0;

        // Assegna un punteggio basato sul valore
        if (rank == 0) points = 11;
        else if (rank == 6) points = 10;
        else if (rank == 9) points = 4;
        else if (rank == 7) points = 3;
        else if (rank == 8) points = 2;

        return points;
    }


    /**
     * Non-scoring ranks keep their own value (rank 5 stays 5); scoring ranks are lifted above them
     * to 310, 200, 10, 9 and 8, so rank 7 at 8 still outranks rank 6 at 6.
     */
    public static int orderForRankOdd(int rank) {
        int num = rank;

        if (rank == 0) num = 310;
        else if (rank == 2) num = 200;
        else if (rank == 9) num = 10;
        else if (rank == 8) num = 9;
        else if (rank == 7) num = 8;

        return num;
    }

    public static int orderForRankEven(int rank) {
        int num = rank;

        if (rank == 0) num = 310;
        else if (rank == 6) num = 200;
        else if (rank == 9) num = 10;
        else if (rank == 7) num = 9;
        else if (rank == 8) num = 8;

        return num;
    }


    public int getOrder() {
        return reversed ? orderForRankEven(rank): orderForRankOdd(rank);

    }


    public int getSuit() {
        return suit;
    }

    public void flipOut() {
        // Channel 3 rotates the Z angle from -90 back to 0; flipIn starts from baseAngle and ends
        // at -90.
        getMotion().queueValue(new ValueTween(-90, 0 , 0.25f), 3);
    }

    public void flipIn() {
        getMotion().queueValue(new ValueTween(this.baseAngle,-90 , 0.25f), 3);
    }

    public void setSlot(int slt) {
        // Only indices 0 to 2 are recognised again by getSlot.
        getMotion().getPosition().coords[0] = AchievementManager2.slotX[slt];
    }

    /**
     * Builds the code from a suit letter plus the rank number; for example suit 2, rank 7 gives
     * "f7". A suit outside 0 to 3 adds no letter, giving just "7".
     */
    public void setCard(int suit, int rank) {
        this.rank = rank;
        this.suit = suit;

        this.cardCode = "";

        if (this.suit == 0) this.cardCode += "c";
        if (this.suit == 1) this.cardCode += "q";
        if (this.suit == 2) this.cardCode += "f";
        if (this.suit == 3) this.cardCode += "p";

        this.cardCode += Integer.toString(this.rank);
    }


    public static boolean isReversed() {
        return reversed;
    }

    public static void setReversed(boolean r) {
        reversed = r;

    }

}
