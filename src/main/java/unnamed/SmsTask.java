package unnamed;

import net.weldator.app.weldator;

/** Authentication by SMS: hands a text message with the guide's ids to
 * the phone's messaging application, then runs the follow-up command. */
public class SmsTask extends NetworkTask {
	// a UK number (Ofcom's range for drama use), the guide has no other
	public static final String NUMBER = "+447700900123";

	private AuthInfo config;

	public SmsTask(weldator app, AuthInfo config, Command2 next) {
		super(app);
		this.config = config;
		// the code comes back by email: the user enters it in the code form
		enqueue(next.put(Command2.KEY_TEXT, ""));
	}

	public void send() {
		start();
	}

	public void perform() throws Exception {
		String text = "AUTH " + config.jarId + " " + config.userId + " " + config.email;
		app.platformRequest("sms:" + NUMBER + "?body=" + Util.urlEncode(text));
	}
}
