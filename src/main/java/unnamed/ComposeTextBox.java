/*
 * Full-screen editor for an EditableText. It starts with the message's text and length limit,
 * writes the typed text back on Continue and asks the app for a preview command, or sends command
 * 8 on Back.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import net.weldator.app.weldator;

public class ComposeTextBox extends TextBox implements javax.microedition.lcdui.CommandListener
{
    private weldator app;
    private EditableText message;
    
    private final static Command continueCommand = new Command("Continue", Command.OK, 0);

    private final static Command backCommand = new Command("Back", Command.BACK, 0);

    public ComposeTextBox(EditableText m, weldator app)
    {
        // The title passed here is replaced straight away by the message's description.
        super("Message", m.getText(), m.getMaxLength(), TextField.ANY);
        this.app = app;
        this.message = m;
        this.setTitle(m.getDescription());
		
		this.setCommandListener(this);
        this.addCommand(continueCommand);
        this.addCommand(backCommand);
    }
	
    public void commandAction(Command c, Displayable d)
    {
        // isShown keeps commands from acting while another screen is displayed.
        if (this.isShown() && c==continueCommand)
        {
            message.setText(this.getString());
            // Editor type 1 selects command 47 with its own preview text. Any other type selects
            // 55. Both carry the text in the KEY_MESSAGE slot.
            if (message.getEditorType()==1)
            {
                Command2 command = Command2.create(47);
                command.put(Command2.KEY_MESSAGE, "Your mote is ready to send. \nPlease take a look at this preview to make sure everything is ok. \nWhen you are finished, press 'Send'.");
                app.handleCommand(command);
            }
            else
            {
                Command2 command = Command2.create(55);
                command.put(Command2.KEY_MESSAGE, "This is a preview of the message you will send. \nIf everything is ok, press 'Send'.");
                app.handleCommand(command);
            }
        }
        else if (this.isShown() && c==backCommand)
        {
            app.handleCommand(Command2.create(8));
        }
    }
}
