/*
 * Checker Framework qualifier for type uses, kept at runtime and placed below TypeUseNameProvider,
 * that carries an array of strings. @JavaExpression makes the checker parse each string as a Java
 * expression and adapt it where the type is used.
 */
package typeannotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.JavaExpression;
import org.checkerframework.framework.qual.SubtypeOf;

@SubtypeOf(TypeUseNameProvider.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface TypeUseNames {
  @JavaExpression
  String[] value();
}
