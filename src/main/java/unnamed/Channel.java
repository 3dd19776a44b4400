/*
 * Exposes a channel's input, error and output streams and a close operation.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public interface Channel {

  InputStream getInputStream();

  InputStream getErrorStream();

  OutputStream getOutputStream();

  void close();
}
