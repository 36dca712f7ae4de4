package typeannotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualifiers.LocationTargets;
import qualifiers.ParentQualifier;
import qualifiers.UseLocation;

/**
 * Its location list names only explicit lower and upper bounds; it has no members, so its presence
 * alone carries meaning.
 */
@ParentQualifier(TypeUseNames.class)
@LocationTargets({UseLocation.EXPLICIT_LOWER_BOUND, UseLocation.EXPLICIT_UPPER_BOUND})
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface TypeUseNamesContainer {}
