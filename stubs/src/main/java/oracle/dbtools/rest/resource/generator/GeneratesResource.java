/* Stand-in for outside code that can't be had here: the resource layer's annotation describing a resource generator. */
package oracle.dbtools.rest.resource.generator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GeneratesResource {
  TranslatableText label();
  TranslatableText description();
  String example() default "";
}
