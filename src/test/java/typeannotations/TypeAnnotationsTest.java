/*
 * Verifies that type-use annotations on the String argument of the names field can be read back
 * through reflection, and that TypeUseNamesContainer carries a SubtypeOf meta-annotation naming
 * TypeUseNames.
 */
package typeannotations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.AnnotatedParameterizedType;
import java.util.List;

import org.checkerframework.framework.qual.SubtypeOf;
import org.junit.Test;

public class TypeAnnotationsTest {

    /**
     * The annotations sit on the type argument, not on the field, so only getAnnotatedType reaches
     * them.
     */
    List<@TypeUseNames({"a", "b"}) @TypeUseMarker @TypeUseNamesContainer String> names;

    @Test
    public void typeUseAnnotationsAreReadableByReflection() throws Exception {
        AnnotatedParameterizedType type = (AnnotatedParameterizedType)
                getClass().getDeclaredField("names").getAnnotatedType();
        java.lang.reflect.AnnotatedType arg = type.getAnnotatedActualTypeArguments()[0];
        assertArrayEquals(new String[] {"a", "b"}, arg.getAnnotation(TypeUseNames.class).value());
        assertNotNull(arg.getAnnotation(TypeUseMarker.class));
        assertNotNull(arg.getAnnotation(TypeUseNamesContainer.class));
        assertArrayEquals(new Class<?>[] {TypeUseNames.class},
                TypeUseNamesContainer.class.getAnnotation(SubtypeOf.class).value());
    }
}
