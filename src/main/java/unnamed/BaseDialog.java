/*
 * Draws a modal box over another component: the wrapped content paints first, then a shadow, a
 * black border and a white rounded box centred vertically, and then the subclass paints inside it
 * through the abstract paintContent(x, y, g). layoutContent must run before painting, because it
 * sizes the box and sets the scroll start that both painting steps use.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class BaseDialog extends ScrollPanel{
    public TextBlock titleLabel;
    public TextBlock valueLabel;

    public Component content;
    public int dialogHeight;
    public int dialogWidth;
    public int itemCount;

    public Rect bounds = null;

    public BaseDialog(String title, String value, Component content){
		super(null, content.screenId);
	this.content = content;
		titleLabel = new TextBlock(title, 2, Fonts.LARGE);
		valueLabel = new TextBlock(value, 2, Fonts.SMALL);

		// The dialog reports the wrapped component's scroll padding as its own through
		// getScrollPadding.
		itemCount = content.getScrollPadding();
    }

    public int getLabelsHeight(){
    	return titleLabel.getHeight() + valueLabel.getHeight();
    }

    public void layoutContent() {

		titleLabel.layout(width - 20 - 10);
		valueLabel.layout(width - 20 - 10);

		contentHeight = getLabelsHeight() ;

		// Box height is the two labels plus 10, clamped first to at most height - 60 and then to
		// at least 50, so the lower bound wins on very short screens; labels 30 high on a 200-high
		// screen give 40, which is raised to 50.
		dialogHeight = getLabelsHeight() + 10 ;

		int maxHeight = height - 60;

		if(dialogHeight > maxHeight)
			dialogHeight = maxHeight;

		if(dialogHeight < 50)
	    	dialogHeight = 50;

		dialogWidth = width - 20;

		contentWidth = width - 20 - 10;

		bounds = new Rect(10, 30, dialogWidth, dialogHeight);
	scrollX = 15;
	// With that 50-high box on a 200-high screen, the header ends at 100 - 25 = 75, so content
	// starts at 80.
	scrollPos = getHeaderEnd() + 5;
    }

	public int getViewWidth(){
		return dialogWidth;
    }

	public int getHeaderEnd(){
		return height / 2 - dialogHeight / 2;
	}

	public int getContentBottom(){
		return getHeaderEnd() + dialogHeight;
	}

    public Rect getBounds(){
    	return bounds;
    }

    public int getScrollPadding(){
    	return itemCount;
    }

    public void paintContent(Graphics g) {

	content.paintContent(g);

	int startX = 10;
	int startY = height / 2 - dialogHeight / 2 ;

	// Shadow
	g.setColor(10027059); // Shadow
	g.fillRoundRect(startX + 3, startY + 3, dialogWidth, dialogHeight, 10, 10);

	// Border
	g.setColor(0);
	g.fillRoundRect(startX - 1, startY - 1, dialogWidth + 2, dialogHeight + 2, 10, 10);
	g.setColor(0xFFffFF); // Background color
	g.fillRoundRect(startX, startY, dialogWidth, dialogHeight, 10, 10);

	if(titleLabel != null)
	    titleLabel.setPadding(1);
	valueLabel.setPadding(1);

	int y = paintContent(width / 2, scrollPos, g);
	y += 5;
    }

    public abstract int paintContent(int x, int y, Graphics g);

    public Command2 onKey(int gameAction) {
		// Only these two keys are passed on; all others are ignored.
		switch(gameAction){

		case Canvas.UP:
		case Canvas.DOWN:
			return super.onKey(gameAction);
		}	

		return null;
    }

	public String getTitle(){
		return "Dialog";	
    }

}
