/* Stand-in for outside code that can't be had here: the plug-in API's marker for types the host's injector provides. */
package oracle.dbtools.plugin.api.di.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Provides {
  /** The types this class is provided as; empty means the class itself. */
  Class<?>[] value() default {};
}
