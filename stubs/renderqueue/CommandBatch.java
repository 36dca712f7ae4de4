// Stand-in for the tyche engine (not available): the command lists handed to a scene renderer.
package renderqueue;

import java.util.ArrayList;

public class CommandBatch {
    public ArrayList<CommandList> lists = new ArrayList<CommandList>();

    public int getListCount() {
        return lists.size();
    }

    public CommandList getList(int index) {
        return lists.get(index);
    }
}
