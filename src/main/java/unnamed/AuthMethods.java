/*
 * Supplies login settings (username, allowed method names, timeout, retries and port) plus three
 * method-name constants.
 */
package unnamed;

public interface AuthMethods {

  String getUsername();

  String[] getAllowedMethods();

  int getTimeout();

  int getRetries();

  int getPort();

  String AUTH_HOSTBASED = "hostbased";
  String AUTH_PUBLICKEY = "publickey";
  String AUTH_PASSWORD = "password";
}
