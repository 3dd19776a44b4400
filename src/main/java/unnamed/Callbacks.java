/*
 * Supplies Runnables for open, close, data, end-of-stream and error events, plus reset.
 */
package unnamed;

public interface Callbacks {

  Runnable onOpen();

  Runnable onClose();

  Runnable onData();

  Runnable onEof();

  Runnable onError();

  void reset();
}
