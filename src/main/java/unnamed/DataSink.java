/*
 * Callback that takes a buffer and a count of valid bytes.
 */
package unnamed;

import java.io.IOException;

public interface DataSink {
	void accept(byte[] data, int len) throws IOException;
}
