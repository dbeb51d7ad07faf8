package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/** The registration details the user enters, sent with the register request. */
public class RegistrationDetails {
	public String firstName;
	public String lastName;
	public int gender;
	public String email;

	/**
	 * Field order and types are the request layout: two strings, the gender int, then the email.
	 */
	public void write(DataOutputStream out) throws IOException {
		BaseItem.writeString(firstName, out);
		BaseItem.writeString(lastName, out);
		BaseItem.writeInt(gender, out);
		BaseItem.writeString(email, out);
	}
}
