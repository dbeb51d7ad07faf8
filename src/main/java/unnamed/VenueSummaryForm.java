/*
 * Edits the name, summary and street of the venue held in the app's review draft: the fields are
 * filled from the draft on creation and copied back on every command. Continue then goes on only
 * when all three fields are non-empty; Back dispatches another command.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import net.weldator.app.weldator;

public class VenueSummaryForm extends AppForm implements CommandListener
{
    public TextField nameField, summaryField,addressField;
    private static final Command continueCommand = new Command("Continue", Command.OK, 0);	
    private static final Command backCommand = new Command("Back", Command.BACK, 0);
    
    public VenueSummaryForm(weldator app)
        
    {
            super("Add Venue",  app);
    		setCommandListener(this);
			addCommand(continueCommand);
            addCommand(backCommand);
            nameField = new TextField("Venue Name", app.reviewDraft.venue.name, 35, TextField.INITIAL_CAPS_WORD | TextField.NON_PREDICTIVE);
            summaryField = new TextField("Summary", app.reviewDraft.venue.description, 60, TextField.INITIAL_CAPS_SENTENCE);
            // The street line is kept as a venue detail under the "Street:" label, read here and
            // written back by saveFields with the same label.
            addressField = new TextField("Street, Number", app.reviewDraft.venue.getDetail("Street:"), 80, TextField.INITIAL_CAPS_WORD | TextField.NON_PREDICTIVE);
            append(nameField);
            append(summaryField);
            append(addressField);
    }
    
    public void saveFields()
    {
    	app.reviewDraft.venue.name = nameField.getString();
    	// The entered name is copied into both name and title.
    	app.reviewDraft.venue.title = nameField.getString();
    	app.reviewDraft.venue.description = summaryField.getString();
    	app.reviewDraft.venue.setDetail("Street:", addressField.getString());
    }
    
    public void handleCommand(Command c, Displayable d)
    {
    	// Saving before the branch keeps edits in the draft even on Back or when validation fails.
    	saveFields();
    	
		if (c == continueCommand)
		{
			if (nameField.getString().equals("") || summaryField.getString().equals("") || addressField.getString().equals(""))
			{
				app.showRequiredAlert("All fields are required");
			}
			else
			{
				app.handleCommand(Command2.create(87));
			}		
		}
    	else if(c == backCommand)
		{
			app.handleCommand(Command2.create(8));
		}
    }
    
}
