package oracle.dbtools.restsql;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads the message bundle once per class loader and falls back to a marked key instead of
 * throwing when a message is missing.
 */
public class SQLMessages {

  public static final String ContentTypeNotAccepted = "ContentTypeNotAccepted";

  public static final String SQL_SCRIPT_DESCRIPTION = "SQL_SCRIPT_DESCRIPTION";

  public static final String DisabledServletNotAvailable = "DisabledServletNotAvailable";

  public static final String SQL_SCRIPT_LABEL = "SQL_SCRIPT_LABEL";

  private static final String BUNDLE_NAME = "oracle.dbtools.restsql.SQLMessages";
  private static final SQLMessages INSTANCE = new SQLMessages();
  private final ResourceBundle m_bundle;

  private SQLMessages()
  {
    // Locale is fixed at class load time from the JVM default; getBundle(Locale) gives access to
    // other locales.
    m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), SQLMessages.class.getClassLoader());
  }


  protected String getStringImpl(String key) {
    try {
      return m_bundle.getString(key);
    } catch (MissingResourceException e) {
      // A missing key returns "!key!", so untranslated messages show up in output instead of
      // raising an exception.
      return '!' + key + '!';
    }
  }

  /**
   * Get a message dynamically
   * @param key the message key
   */
  public static String getString(String key) {
    return INSTANCE.getStringImpl( key);
  }

  /**
   * Alias for {@link #getString(String)}
   * @param key the message key
   */
  public static String get(String key) {
    return getString( key);
  }

  protected String formatImpl(String key, Object ... arguments)
  {
    try {
      return MessageFormat.format(m_bundle.getString(key), arguments);
    } catch (MissingResourceException e) {
      // Only a missing key is caught; an invalid pattern or arguments from MessageFormat still
      // throw.
      return '!' + key + '!';
    }
  }

  /**
   * Format a message dynamically
   * @param key the message key
   * @param arguments the arguments
   */
  public static String format(String key, Object ... arguments)
  {
    return INSTANCE.formatImpl( key, arguments);
  }

  /** 
   * Get a dynamic message and cast it to an Integer.
   * <p>
   * If the {@link java.lang.Integer} is defined as a character, it is converted.
   * <p>
   * @param key the message key
   * @return  an integer
   */
  public final Integer getIntegerImpl(String key) {
    String s = getStringImpl(key);
    // A single letter value is returned as its character code, so a bundle may store a mnemonic
    // such as "S" as an integer.
    if (s.length() == 1 && Character.isLetter(s.charAt(0))) {
      return new Integer(s.charAt(0));
    }
    // Any other value must parse as an integer; a missing key gives "!key!", which throws
    // NumberFormatException.
    return Integer.valueOf(s);
  }

  /**
   * Get a dynamic message and cast it to an Integer.
   * <p>
   * If the {@link java.lang.Integer} is defined as a character, it is converted.
   * <p>
   * @param key the message key
   * @return  an integer
   */
  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl( key);
  }

  /**
   * Get the ResourceBundle for the Messages
   * @param locale the locale
   * @return the resource bundle for the locale provided
   */
  public static ResourceBundle getBundle(Locale locale) {
    // A null locale means the JVM default locale.
    return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale, SQLMessages.class.getClassLoader());
  }

  /**
   * Get the ResourceBundle for the Messages in the current locale
   * @return the resource bundle for the current locale
   */
  public static ResourceBundle getBundle()
  {
    return INSTANCE.m_bundle;
  }

}
