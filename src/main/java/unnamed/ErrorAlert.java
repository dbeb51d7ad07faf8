package unnamed;

/** An error message shown over the screen below it. */
public class ErrorAlert extends MessageScreen {

	public ErrorAlert(String title, String content, Component last) {
		super(title, content, last);
	}
}
