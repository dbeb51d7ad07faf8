/*
 * Form that collects a first and last name, a gender and an email address. The text fields are
 * pre-filled from the app's stored preferences, which are created empty when absent. Continue
 * copies each field into those preferences and checks it as it goes. The first empty field throws
 * an exception, which is shown as an error; if all pass, a code 73 command carrying the
 * preferences goes to the app. Skip sends a code 74 command with an explanatory message instead.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import net.weldator.app.weldator;

public class RegistrationForm extends AppForm implements CommandListener {

    public TextField firstNameField;
    public TextField lastNameField;
    public ChoiceGroup genderGroup;
    public TextField emailField;

    private static final Command continueCommand =
	new Command("Continue", Command.OK, 0);

    private static final Command skipCommand =
	new Command("Skip", Command.CANCEL, 0);

    public RegistrationForm(weldator app) {
	super("Registration", app);

	// Created here so the field initialisers below can read from it.
	if (app.preferences == null) {
	    app.preferences = new RegistrationDetails();
	}

	setCommandListener(this);

	addCommand(continueCommand);
	addCommand(skipCommand);

	firstNameField = new TextField("First Name",
				       app.preferences.firstName,
				       35,
				       TextField.INITIAL_CAPS_WORD | TextField.NON_PREDICTIVE);
	lastNameField = new TextField("Last Name",
				      app.preferences.lastName,
				      35,
				      TextField.INITIAL_CAPS_WORD | TextField.NON_PREDICTIVE);
	genderGroup = new ChoiceGroup("Gender",
				      Choice.EXCLUSIVE,
				      new String[] {"Female", "Male"},
				      null);
	emailField = new TextField("Email", app.preferences.email, 60, TextField.EMAILADDR);

	append(firstNameField);
	append(lastNameField);
	append(genderGroup);
	append(emailField);
    }

    public void handleCommand(Command c, Displayable d) {
	if (c == continueCommand) {
	    try {
		// Each value is stored before it is checked, so fields ahead of the first failing one stay
		// saved even though no registration command is sent.
		app.preferences.firstName = firstNameField.getString();
		requireText(app.preferences.firstName, "First Name");

		app.preferences.lastName = lastNameField.getString();
		requireText(app.preferences.lastName, "Last Name");

		app.preferences.gender = genderGroup.getSelectedIndex();
		requireSelected(app.preferences.gender, "Gender");

		app.preferences.email = emailField.getString();
		requireText(app.preferences.email, "Email");

		Command2 registerCommand =
		    Command2.create(73);
		registerCommand.put(Command2.KEY_VALUE,
			       app.preferences);
		app.handleCommand(registerCommand);
	    } catch (Exception e) {
		app.showError(e);
	    }
	} else if (c == skipCommand) {
	    app.handleCommand(Command2.create(74).
			      put(Command2.KEY_MESSAGE, "You can use Wayfinder for up to 2 weeks without registering, but all OTA functions will be disabled."));

	}
    }

    private void requireText(Object o, String message) throws Exception {
	// Only null and the empty string fail; text made only of spaces passes.
	if (o == null || o.equals("")) {
	    throw new Exception(message +
				" is required");
	}
    }

    private void requireSelected(int selected, String message)
	throws Exception {
	// -1 is what the choice group reports when no option is selected.
	if (selected == -1) {
	    throw new Exception(message + " is required");
	}
    }
}
