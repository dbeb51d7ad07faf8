/*
 * Full-screen canvas that learns the key codes of the two soft keys. The first key press is taken
 * as the left soft key and the second as the right. Meanwhile paint shows a hint with an arrow on
 * the side still to be pressed, and afterwards a done message with Ok and Back labels. A third
 * press equal to the first stores both codes in the app's guide store and dispatches a command;
 * any other third press clears both and starts over.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import net.weldator.app.weldator;

public class SoftKeyCalibration extends Canvas
{
	public weldator app;
	/**
	 * Sentinel meaning no key recorded yet; it is compared with raw key codes, so it must not be a
	 * code a key can produce.
	 */
	public int unset = -222;
	public int firstKey = unset;
	public int secondKey = unset;
	public TextBlock titleLabel;
	public TextBlock doneLabel;
	public TextBlock leftHint, rightHint;
	public int margin = 4, gap = 4;
	public ArrowIcon arrowIcon;
	public SpriteLabel leftButton, rightButton;
	
	public SoftKeyCalibration(weldator app)
	{
		this.app = app;
		titleLabel = new TextBlock("We need to configure weldator for your phone. This will only take a moment.", 0, Fonts.titleFont);
		leftHint = new TextBlock("Please press the left soft key.", 0, Fonts.hintFont);
		rightHint = new TextBlock("Please press the right soft key.", 0, Fonts.hintFont);
		doneLabel = new TextBlock("That's it - you're done! Press OK to continue.", 0, Fonts.titleFont);
		setFullScreenMode(true);
		titleLabel.layout(getWidth() - margin * 2);
		titleLabel.setPadding(1);
		doneLabel.layout(getWidth() - margin * 2);
		doneLabel.setPadding(1);
		leftHint.layout(getWidth() - margin * 2);
		leftHint.setPadding(4);
		rightHint.layout(getWidth() - margin * 2);
		rightHint.setPadding(8);
		arrowIcon = new ArrowIcon(false);
		leftButton = new SpriteLabel(1);
		rightButton = new SpriteLabel(2);
		int padding = 16;
		int length = TextBlock.measureWidth("Ok", Fonts.buttonFont) + padding;
		int otherLength = TextBlock.measureWidth("Back", Fonts.buttonFont) + padding;
		// Both buttons get the wider of the two label widths plus 16 px, so they are the same
		// size.
		if (otherLength > length) length = otherLength;
		leftButton.setLength(length);
		rightButton.setLength(length);
	}
	
	public void paint(Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(0x333333);
		if (firstKey != unset && secondKey != unset)
		{
			doneLabel.paint(getWidth()/2, 10, 0, getHeight(), g);
		}
		else
		{
			titleLabel.paint(getWidth()/2, 10, 0, getHeight(), g);
		}
		if (firstKey == unset)
		{
			leftHint.paint(margin, getHeight() - gap * 2 - arrowIcon.getHeight() - leftHint.getHeight(), 0, getHeight(), g);
			arrowIcon.paint(margin, getHeight() - gap - arrowIcon.getHeight(), true, 3, g);
		}
		else if (secondKey == unset)
		{
			rightHint.paint(getWidth() - margin, getHeight() - gap * 2 - arrowIcon.getHeight() - rightHint.getHeight(), 0, getHeight(), g);
			arrowIcon.paint(getWidth() - margin - arrowIcon.getWidth(), getHeight() - gap - arrowIcon.getHeight(), true, 3, g);
		}
		// Ok sits over the left soft key, matching keyPressed, where pressing the recorded first
		// key again confirms.
		if (firstKey != unset && secondKey != unset)
		{
			int leftX = 0;
			int leftY = getHeight() - leftButton.getBarHeight();
			leftButton.setText("Ok");
			leftButton.paint(leftX, leftY, false, g);
			int rightX = getWidth() - rightButton.getLength();
			int rightY = getHeight() - rightButton.getBarHeight();
			rightButton.setText("Back");
			rightButton.paint(rightX, rightY, false, g);
		}
	}

	public void keyPressed(int keyCode)
	{
		if (firstKey == unset)
		{
			firstKey = keyCode;
		}
		else if (secondKey == unset)
		{
			secondKey = keyCode;
		}
		else if (firstKey == keyCode)
		{
			// true marks the left key and false the right; both are stored before the command is
			// dispatched.
			app.guideStore.setSoftKeyCode(true, firstKey);
			app.guideStore.setSoftKeyCode(false, secondKey);
			app.handleCommand(Command2.create(9));
		}
		else
		{
			// Any other key after both are recorded counts as a rejection and restarts calibration
			// from the left key.
			firstKey = unset;
			secondKey = unset;
		}
		repaint();
	}
}
