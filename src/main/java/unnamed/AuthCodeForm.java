/*
 * Shows a form with one numeric field for an authentication code, labelled with the given hint or
 * a default label. On Ok it puts the entered text in a Command2 under KEY_TEXT and passes it to
 * the app's handleCommand; Back sends a Command2 with no text.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import net.weldator.app.weldator;

public class AuthCodeForm extends AppForm implements CommandListener{
    private TextField codeField; 
    private String hint;
    private int purpose;
    
    private static final Command okCommand = new Command("Ok", Command.OK, 0);
    private static final Command backCommand = new Command("Back", Command.BACK, 0);

    public AuthCodeForm(int purpose, String hint, weldator app){
        super("Authentication Code", app);
        this.app = app;
        this.purpose = purpose;
        this.hint = hint;
        buildForm();
    }

    private void buildForm(){
        setCommandListener(this);
        addCommand(okCommand);
        addCommand(backCommand);
        
        String label = "Enter Code:";
        if(hint != null)
            label = hint;

        // Accepts at most five digits, starting empty.
        codeField = new TextField(label, "", 5, TextField.NUMERIC);
        append(codeField);
    }


    public void handleCommand (Command command, Displayable displayable){
        if(command == okCommand){
            Command2 cmd = Command2.create(5);
            // Purpose 4 swaps the command id from 5 to 82; every other purpose keeps 5.
            if(purpose == 4){
                cmd = Command2.create(82);
            }
            cmd.put(Command2.KEY_TEXT, codeField.getString());
            app.handleCommand(cmd);
        }else if(command == backCommand){
            app.handleCommand(Command2.create(8));
        }
    }
    
}
