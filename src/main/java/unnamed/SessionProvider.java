/*
 * Supplies a Callbacks instance through getHandler.
 */
package unnamed;

public interface SessionProvider {

  Callbacks getHandler();
}
