package unnamed;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Translated messages from a resource bundle.
 * <P>
 * Usage: <BR>
 * 
 * <PRE>
 * Messages.setSupportedLocales(Arrays.asList(new Locale[] { Locale.US }));
 * Messages.setLocale(Locale.US);
 * Messages.getString("key");
 * Messages.format("key", arguments);
 * </PRE>
 * <P>
 * Message patterns use the MessageFormat syntax, for example
 * <P>
 * bla.blu.2=Your number is {0}.
 * <P>
 * The locale is kept in static fields without synchronization.
 * 
 */
public class Messages {
  private static final Logger logger = Logger.getLogger(Messages.class);

  private static Locale locale = new Locale("en", "US");
  private static ResourceBundle bundle;
  private static List<Locale> supportedLocales = Arrays.asList(new Locale[]{new Locale("en", "US")});
  private static String bundleName = "res/doc/messages";

  private static ClassLoader classLoader = null;

  /**
   * Use this if you are putting properties in a JAR file.
   * @param c
   */
  public static void setClassLoader(ClassLoader c) {
    classLoader = c;
  }

  private static void setBundleName(String name) {
    bundleName = name;
  }

  public static void setSupportedLocales(List<Locale> locales) {
    supportedLocales = locales;
  }

  public static List<Locale> getSupportedLocales() {
    return supportedLocales;
  }

  public static Locale getLocale() {
    return locale;
  }

  private static void loadBundle() {
    try {
      if (classLoader != null) {
        try {
          // Try the given loader first, e.g. for properties packed in a JAR.
          bundle = ResourceBundle.getBundle(bundleName, locale, classLoader);
        } catch (MissingResourceException e) {          
          // Fall back to the default class loader
          bundle = ResourceBundle.getBundle(bundleName, Messages.locale);
        }
      }
      else
        bundle = ResourceBundle.getBundle(bundleName, Messages.locale);
    } catch (MissingResourceException e) {
      // Unchecked. By this point setLocale has already changed the locale and the JVM default.
      throw new RuntimeException("Failed to load resource bundle", e);
    }      
  }    
  
  public static String getString(String key) {
    // Until setLocale loads the bundle, every lookup returns the key itself.
    if (bundle == null) {
      logger.warn("Please initialize me");
      return key;
    }
    try {
      return bundle.getString(key);
    }
    catch (MissingResourceException e) {
      logger.error("Translation missing for misspelled key " + key);
      return key;
    }
  }

  /**
   * If the pattern includes a doubled single quote then don't change it.
   * 
   * @param key
   * @param arguments
   * @return
   */
  public static String format(String key, Object... arguments) {
    MessageFormat fmt = new MessageFormat("");
    fmt.setLocale(locale);
    String pattern = getString(key);

    // Double single and double quotes unless the pattern already escapes them.
    if (!pattern.contains("''")) {
      pattern = pattern.replace("'", "''").replace("\"", "\"\"");
    }
    try {
      fmt.applyPattern(pattern);
      return fmt.format(arguments);
    }
    catch (Exception e) {
      logger.error("Pattern error in translation key " + locale + " " + key + ": " + pattern);
      return getString(key);
    }
  }

  public static void setLocale(Locale l) {
    // Matched with Locale.equals, so en_US does not match en.
    if (!supportedLocales.contains(l))
      throw new IllegalArgumentException("Locale not supported: " + l);
    
    locale = l;
    // Also changes the JVM default locale, affecting all locale-dependent code.
    Locale.setDefault(locale);
    
    loadBundle();   
  }
}
