/* Stand-in for outside code that can't be had here: the plug-in API's annotation naming the privilege a servlet or method needs. */
package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface RequiresPrivilege {
  String value();
}
