/*
 * A BaseDialog that paints its title and then its text stacked vertically, and installs the
 * caller's left and right commands on the menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ConfirmDialog extends BaseDialog
{
	public Command2 leftCommand;
	public Command2 rightCommand;
	
	public ConfirmDialog(String title, String text, Component returnComponent, Command2 leftCommand, Command2 rightCommand)
	{
		super(title, text, returnComponent);
		this.leftCommand = leftCommand;
		this.rightCommand = rightCommand;
	}
	
	public int paintContent(int x, int y, Graphics g)
	{
		int h = 0;		
		g.setColor(0x333333);
		h += titleLabel.paintLines(x, y + h, getHeaderEnd(), getContentBottom(), -1, g);
		h += valueLabel.paintLines(x, y + h, getHeaderEnd(), getContentBottom(), -1, g);
		// Returns the y just below both blocks; each paintLines result is added to h, so the text
		// starts under the title.
		return y + h;
	}
	
	public void setState(MenuState menu)
	{
		menu.leftCommand = leftCommand;
		menu.rightCommand = rightCommand;
		super.setState(menu);
	}
}
