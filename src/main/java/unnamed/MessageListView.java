/*
 * List screen of messages. It builds one text row per item, highlighting items whose newFlag is
 * set, and adds Reply, Delete and Mates List to the menu. Selections become commands that carry
 * the selected id in the KEY_INDEX slot.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MessageListView extends ItemList
{
    public MessageListView(ListModel items) 
    { 
        super(items, null, 11); 
    }
    
    public void buildRows()
    {
        this.rows = new TextBlock[items.size()];
        Icon image;
        Font font;
        
        for (int i=0; i<items.size(); i++)
        {
            image = items.get(i).icon;
            
            // New items use the highlight font:
            if (items.get(i).newFlag!=null)
            {
                font = Fonts.highlight;
            }
            else font = Fonts.normal;
            
            rows[i] = new TextBlock(this.getRowTitle(i),image, true, 2, font);
        }
        // Subtitle rows are built for every item only when the selected item has a subtitle. Items
        // without one get text from TextUtil.toStringOrEmpty.
        if (items.getSelected().subtitle!=null)
        {
            this.subRows = new TextBlock[items.size()];
            for (int i=0; i<items.size(); i++)
            {
                subRows[i] = new TextBlock(TextUtil.toStringOrEmpty(items.get(i).subtitle), 2, Fonts.normal); 
            }
        }
    }
	
	public String getTitle() { return "MessageList"; }
	
	public int getType() { return 4; }
	public void setState(MenuState m)
    {
        int index = 0;
        // Reply and Delete take positions 0 and 1, so Mates List lands third. For the -2 item,
        // only Mates List is added, at position 0.
        if (items.getSelected().id != -2) // Not a +new message item
        {
            m.menu.insert(index++, Command2.create(57, "Reply"));
            m.menu.insert(index++, Command2.create(53, "Delete"));
        }
        m.menu.insert(index++, Command2.create(41, "Mates List"));
		super.setState(m);
	}

	public Command2 filterAction(Command2 command)
    {
        if (command.code==57)
            command.put(Command2.KEY_INDEX, items.getSelected().id);
		else if (command.code==53)
            command.put(Command2.KEY_INDEX, items.getSelected().id);
		return command;
	}
	
	public Command2 createAction()
    {
        // An id of -1 gives no command and -2 gives command 52. Any other id gives command 56 with
        // that id and clears newFlag, so the next buildRows draws the row in the normal font.
        int id = items.getSelected().id;
		if (id==-1) return null;
		
		if (id==-2) // +new message
        {
			return Command2.create(52);
		}
        else
        {
            Command2 command = Command2.create(56);
            items.getSelected().newFlag = null;  // Clear new flag
            command.put(Command2.KEY_INDEX, id);
            return command;
		}
	}
    
    public int paintRow(int i,int y,Graphics g)
    {
        return super.paintRow(i, y,g);
    }
}
