/*
 * Both methods return null for any path, so callers get no stream.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public class ResourceIO {
	static public InputStream openInput(String path) {
		return null;
	}

	static public OutputStream openOutput(String path) {
		return null;
	}
}
