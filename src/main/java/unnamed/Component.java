/*
 * Abstract base for a screen panel that holds its size, a header label and any left or right
 * soft-key actions. setBounds stores the geometry, and only when a value has changed it lays out
 * the label and then calls the subclass's layoutContent. paint clears the area and lets the
 * subclass draw its content, then covers the header region and draws the label on top. Key presses
 * go through dispatchKey, which tries the left and right actions before the subclass's onKey.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Component {
    public int height;
    private int topOffset;

    public int width;

    public int areaHeight;

    public int screenId;

    public MenuState state;

    public TextBlock label;

    private int headerHeight;

    public Component(String name, int screenId) {
	this.screenId = screenId;
	this.label = new TextBlock(name, 2, Fonts.textFont);
    }

    public void setBounds(int width,
			  int height,
			  int topOffset,
			  int areaHeight) {
	// The new values are compared with the old ones before they are overwritten, so identical
	// bounds trigger no relayout.
	boolean invalid = width != this.width ||
	    height != this.height ||
	    topOffset != this.topOffset ||
	    areaHeight != this.areaHeight;

	this.topOffset = topOffset;
	this.areaHeight = areaHeight;

	this.width = width;
	this.height = height;

	if (invalid) {
	    // The label is laid out first because subclass layoutContent reads getHeaderEnd, which
	    // depends on the label height.
	    relayoutText();
	    layoutContent();
	}
    }

    public abstract void layoutContent();

    public void setLabel(String name) {
	setLabel(name, Fonts.textFont);
    }

    public void setLabel(String name, Font font) {
	label = new TextBlock(name, 2, font);
	relayoutText();
    }

    public void relayoutText() {
        // Reset on every call so that an empty label leaves no header. Example: a label 14 pixels
        // high gives headerHeight 17, and the 3 extra pixels hold the divider. A height of 0 keeps
        // it 0, and paint then skips the header.
        headerHeight = 0;
	label.layout(width);
	int textHeight = label.getHeight();

	if (textHeight > 0) {
	    if (textHeight > headerHeight) {
		headerHeight = textHeight + 3;
	    }
	}

	label.setPadding(1);
    }

    // y offset where the content starts, below the header
    public int getHeaderEnd() {
	return topOffset + headerHeight;
    }

    public int getContentBottom() {
	return areaHeight - SpriteLabel.barHeight;
    }

    public void setState(MenuState state) {
	// Copies the component's actions into the state before keeping it; values already on the state
	// stay as they were when the component offers none.
	if (hasLeftAction()) {
	    state.leftAction = getLeftAction();
	}
	if (hasRightAction()) {
	    state.rightAction = getRightAction();
	}
	this.state = state;
    }

    public boolean canScrollDown() {
	return false;
    }

    public boolean canScrollUp() {
	return false;
    }

    public int getId() {
	return screenId;
    }

    public Rect getBounds() {
	return new Rect(0,0, width, height);
    }

    public MenuState getState() {
	return state;
    }

    public abstract String getTitle();

    public String toString() {
	return getTitle();
    }

    public int getScrollPadding() {
	return 0;
    }

    public void paint(Graphics graphics) {
	graphics.setColor(0xffffff);
	graphics.fillRect(0,0,
			  width, height);

	// Content is drawn before the header so that the header fill below hides any content scrolled
	// up under it.
	paintContent(graphics);

	if (headerHeight > 0) {
	    graphics.setColor(0xffffff);
	    graphics.fillRect(0, 0, width, topOffset + headerHeight - 1);

	    graphics.setColor(0x666666);
	    // Two-pixel divider along the bottom of the header; it overlaps the last row of the fill
	    // above by one pixel.
	    graphics.fillRect(0, topOffset + headerHeight - 2,
			      width, 2);
	}

	graphics.setColor(0x333333);

	label.paint(width/2, topOffset, 0, height, graphics);
    }

    public abstract Command2 onKey(int gameAction);

    public Command2 dispatchKey(int gameAction) {
	// Left and right become the soft-key actions when they exist, so onKey sees them only when no
	// such action is offered.
	if (hasLeftAction() && gameAction == Canvas.LEFT) {
	    return getLeftAction();
	} else if (hasRightAction() && gameAction == Canvas.RIGHT) {
	    return getRightAction();
	} else {
	    return onKey(gameAction);
	}
    }

    public abstract void paintContent(Graphics graphics);

    public boolean hasRightAction() {
	return false;
    }

    public boolean hasLeftAction() {
	return false;
    }

    public Command2 getLeftAction() {
	return null;
    }

    public Command2 getRightAction() {
     	return null;
    }

    // default impl just returns the action
    public Command2 filterAction(Command2 command) {
	return command;
    }

    public int getFormId() {
	return -1;
    }

    public boolean isFocusable() {
	return true;
    }

}
