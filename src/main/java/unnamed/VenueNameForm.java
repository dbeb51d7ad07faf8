/*
 * Form with one venue-name field. Continue passes the entered text and the form's mode to the app
 * in a command, and Back sends a separate command.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import net.weldator.app.weldator;

public class VenueNameForm extends AppForm implements CommandListener
{
	public TextField venueNameField;
	public int mode;
	private static final Command continueCommand = new Command("Continue", Command.OK, 0);
	private static final Command backCommand = new Command("Back", Command.BACK, 0);
	
	public VenueNameForm(int mode, String searchTerm, weldator app)
	{
		// Mode 1 titles the form Add Venue; every other mode shows Search.
		super((mode == 1) ? "Add Venue" : "Search", app);
		this.mode = mode;
		setCommandListener(this);
		addCommand(continueCommand);
		addCommand(backCommand);
		// A null search term becomes an empty field; input is limited to 35 characters.
		venueNameField = new TextField("Venue Name", TextUtil.toStringOrEmpty(searchTerm), 35, TextField.INITIAL_CAPS_WORD | TextField.NON_PREDICTIVE);		
		this.append(venueNameField);
	}
	
	public void handleCommand(Command c, Displayable d)
	{
		if (c == continueCommand)
		{
			// Empty text raises the required-field alert and nothing is dispatched.
			if (venueNameField.getString().equals(""))
			{
				app.showRequiredAlert("All fields are required");
			}
			else
			{
				app.handleCommand(Command2.create(90).put(Command2.KEY_CODE, mode).put(Command2.KEY_TEXT, venueNameField.getString()));
			}
		}
		else if (c == backCommand)
		{
			app.handleCommand(Command2.create(8));
		}
	}
}
