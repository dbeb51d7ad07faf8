/*
 * Carries only a message string; it adds no fields of its own.
 */
package unnamed;

public class SyncException extends Exception {
	public SyncException(String message) {
		super(message);
	}
}
