/*
 * Runtime-visible annotation for fields and methods that carries one required name plus optional
 * alternate names, which default to empty.
 */
package annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AlternateName {
    String[] alternate() default {};

    String value();
}
