// Stand-in for the tyche engine (not available): a shader program; keeps its sources and uniform values only.
package shader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuStage {
    public String name;
    public String vertexSource;
    public String fragmentSource;
    public List<String> attributes = new ArrayList<String>();
    public HashMap<String, Object> uniforms = new HashMap<String, Object>();

    public MenuStage(String name, String vertexSource, String fragmentSource) {
        this.name = name;
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    /** Attributes are numbered in the order they are first asked for. */
    public int getAttribLocation(String attribute) {
        if (!attributes.contains(attribute)) {
            attributes.add(attribute);
        }
        return attributes.indexOf(attribute);
    }

    public void setUniformMatrix(String uniform, float[] value) {
        uniforms.put(uniform, value);
    }

    public void setUniform3f(String uniform, float[] value) {
        uniforms.put(uniform, value);
    }

    public void setUniform2f(String uniform, float[] value) {
        uniforms.put(uniform, value);
    }

    public void setUniform1f(String uniform, float value) {
        uniforms.put(uniform, value);
    }

    public void setUniform1i(String uniform, int value) {
        uniforms.put(uniform, value);
    }
}
