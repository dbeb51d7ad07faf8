/*
 * Base for MIDP forms that hold the weldator app and pass commands to the subclass's handleCommand
 * only while the form is on screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import net.weldator.app.weldator;

public abstract class AppForm extends Form {
	public weldator app;

	public AppForm(String title, weldator app) {
		super(title);
		this.app = app;
	}

	public void commandAction(Command c, Displayable displayable) {

		// Commands arriving while another screen is displayed are ignored here.
		if (isShown()) {
			handleCommand(c, displayable);
		}
	}


	public abstract void handleCommand(Command c, Displayable displayable);
	
}
