package unnamed;

import javax.microedition.lcdui.Graphics;

public class ConfirmDialog extends BaseDialog
{
	public Command2 titleStyle;
	public Command2 bodyStyle;
	
	public ConfirmDialog(String onTrue, String onFalse, Component returnComponent, Command2 titleStyle, Command2 bodyStyle)
	{
		super(onTrue, onFalse, returnComponent);
		this.titleStyle = titleStyle;
		this.bodyStyle = bodyStyle;
	}
	
	public int paintContent(int x, int y, Graphics g)
	{
		int h = 0;		
		g.setColor(0x333333);
		h += titleLabel.paintLines(x, y + h, getHeaderEnd(), getContentBottom(), -1, g);
		h += valueLabel.paintLines(x, y + h, getHeaderEnd(), getContentBottom(), -1, g);
		return y + h;
	}
	
	public void setState(MenuState menu)
	{
		menu.leftCommand = titleStyle;
		menu.rightCommand = bodyStyle;
		super.setState(menu);
	}
}
