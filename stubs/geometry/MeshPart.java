// Stand-in for the tyche engine (not available): one part of an indexed mesh.
package geometry;

import java.util.ArrayList;
import java.util.List;

public class MeshPart {
    public int materialIndex;
    public List<int[]> indexRanges = new ArrayList<int[]>();
}
