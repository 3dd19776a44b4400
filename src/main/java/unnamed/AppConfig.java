/*
 * Loads a properties resource from the classpath once, when the class is first initialized, and
 * serves its values through static getters. URL getters append fixed paths to either the plain or
 * the HTTPS server base, and a few getters return fixed strings.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/*
 * Application settings read from a bundled properties resource, and the
 * URLs built from them.
 */
public class AppConfig {
	private static Properties properties = new Properties();
	static {
		// A missing resource or a load error throws from the static initializer, so class
		// initialization fails and no getter can be used.
		InputStream is = AppConfig.class.getClassLoader().getResourceAsStream("al.class.");
		if (is == null) {
			throw new RuntimeException("Properties not found");
		}
		try {
			properties.load(is);
			is.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static String getVersion() {
		return properties.getProperty("version");
	}

    public static String getUpdateServer() {
        return properties.getProperty("updateServer");
    }

	private static String getHttpsUpdateServer() {
		return properties.getProperty("updateServerHttps");
	}

	public static String getBuyUrl() {
		// Plain string concatenation, so a missing updateServer key yields a URL that starts with
		// "null".
		return getUpdateServer() + "/buy/";
	}

	private static String getForumUrl() {
		return getUpdateServer() + "/forum/";
	}

	private static String getFacebookHttpsUrl() {
		return "https://www.facebook.com/example-product/";
	}

	public static String getDocUrl() {
		return getUpdateServer()+"/doc/";
	}

	public static String getUpdateApiUrl() {
		return getHttpsUpdateServer() + "/api/update/";
	}

	public static String getBugReportUrl() {
		return getHttpsUpdateServer() + "/api/bugreport/";
	}

	public static String getLicenseUrl() {
		return getHttpsUpdateServer() + "/api/license/";
	}

	/**
	 * Example: version 2.1 and product code X give
	 * <server>/api/update/changelog.php?version=2.1&product_code=X, with the values appended as
	 * they are.
	 */
	private static String getChangelogUrl() {
		return getUpdateServer() + "/api/update/changelog.php"
			+ "?version=" + getVersion()
			+ "&product_code=" + getProductCode();
	}

	static boolean isBugReportingEnabled() {
		// Case-insensitive match on "true"; a missing key compares against null and gives false.
		return "true".equalsIgnoreCase(properties.getProperty("bugReportingEnabled"));
	}

	public static boolean isExtraDebugEnabled() {
		return "true".equalsIgnoreCase(properties.getProperty("extraDebugEnabled"));
	}

	public static String getSupportEmail() {
		return "support@vendor.example";
	}

	public static String getContactUrl() {
		return getUpdateServer() + "/contact/";
	}

	public static String getProductCode() {
		return properties.getProperty("productCode");
	}

	public static String getFacebookUrl() {
		return "http://www.facebook.com/example-product";
	}
}
