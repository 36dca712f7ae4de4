// Stand-in for the tyche engine (not available): the texture slots of a material.
package texture;

import java.util.ArrayList;
import java.util.List;

import assets.MaterialSpec;

public class TextureInfo {
    public List<MaterialSpec> layers = new ArrayList<MaterialSpec>();
}
