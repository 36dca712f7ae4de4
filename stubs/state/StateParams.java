// Stand-in for the tyche engine (not available): parameters of a GL state command (values only).
package state;

public class StateParams {
    public int type;
    public float x;
    public float y;
    public float z;
    public float w;
    public int flag;

    public StateParams(int type, float x, float y, float z, float w, int flag) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        this.flag = flag;
    }
}
