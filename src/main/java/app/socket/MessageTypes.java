/*
 * Declares integer message-type codes as public constants; each value equals the number in its
 * name, and nothing here says what any code means.
 */
package app.socket;

public class MessageTypes {

    public static final int MSG_TYPE_1 = 1;
    public static final int MSG_TYPE_9 = 9;
    public static final int MSG_TYPE_11 = 11;
    public static final int MSG_TYPE_50 = 50;

    public static final int MSG_TYPE_12 = 12;

    public static final int MSG_TYPE_10 = 10;
    public static final int MSG_TYPE_13 = 13;
    public static final int MSG_TYPE_14 = 14;

    public static final int MSG_TYPE_15 = 15;

    public static final int MSG_TYPE_20 = 20;

}
