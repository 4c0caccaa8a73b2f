/* Stand-in for outside code that can't be had here: the plug-in API's path pattern, used inside @Dispatches. */
package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import oracle.dbtools.plugin.api.security.annotations.TransportPolicy;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface PathTemplate {
  String value();
  TransportPolicy transport() default TransportPolicy.ANY;
}
