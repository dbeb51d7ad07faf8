/*
 * Edits the phone, website and opening hours of the venue held in the app's shared review draft.
 * The fields are filled from the draft's details when the form is built. Every command first
 * writes all three back, then passes a new command on to the app.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import net.weldator.app.weldator;

/** Second page of adding a venue: phone, website and opening hours; Continue goes on to the ratings. */
public class AddVenueForm extends AppForm implements CommandListener
{
    public TextField phoneField, webField, hoursField;
    private static final Command continueCommand = new Command("Continue", Command.OK, 0);
    private static final Command backCommand = new Command("Back", Command.BACK, 0);

    public AddVenueForm(weldator app)
    {
        super("Add Venue", app);
        setCommandListener(this);
        addCommand(continueCommand);
        addCommand(backCommand);
        // Each field starts from the draft detail under the same key that saveFields writes back,
        // so leaving and returning keeps what was typed. The lengths allow 30, 80 and 60
        // characters.
        phoneField = new TextField("Phone", app.reviewDraft.venue.getDetail("Phone:"), 30, TextField.PHONENUMBER);
        webField = new TextField("Website", app.reviewDraft.venue.getDetail("Web:"), 80, TextField.URL);
        hoursField = new TextField("Opening Hours", app.reviewDraft.venue.getDetail("Open:"), 60, TextField.ANY);
        append(phoneField);
        append(webField);
        append(hoursField);
    }

    public void saveFields()
    {
        app.reviewDraft.venue.setDetail("Phone:", phoneField.getString());
        app.reviewDraft.venue.setDetail("Web:", webField.getString());
        app.reviewDraft.venue.setDetail("Open:", hoursField.getString());
    }

    public void handleCommand(Command c, Displayable d)
    {
        // Saving before checking which command fired keeps the edits on Back as well as Continue.
        saveFields();

        if (c == continueCommand)
        {
            app.handleCommand(Command2.create(70).put(Command2.KEY_FLAG, 1));
        }
        else if (c == backCommand)
        {
            app.handleCommand(Command2.create(8));
        }
    }
}
