/* Stand-in for outside code that can't be had here: the plug-in API's reference to a text in a message bundle, used inside other annotations. */
package oracle.dbtools.plugin.api.i18n.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface TranslatableText {
  /** The class whose name is the bundle's base name. */
  Class<?> type();
  String id();
}
