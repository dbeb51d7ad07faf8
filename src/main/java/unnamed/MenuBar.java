/*
 * Draws and drives the soft-key bar at the bottom of the canvas, the pop-up menu that grows up
 * from it, and two kinds of progress display. setMenuState hands it a MenuState, then layout sizes
 * the keys and collapses the menu. paint reads that state together with the progress, message and
 * expanded fields. handleKey turns raw key codes and game actions into Command2 objects, and along
 * the way it updates the selection, number mode and expanded flag. Painting, the soft-key labels
 * and key handling all share progress: while it is positive, the right key reads and acts as
 * Cancel.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** Renders the bottom bar of the screen:
 * the soft key labels, the soft key icons, the title or scroll arrows,
 * the expandable menu with optionally numbered items and the
 * download progress.
 */
public class MenuBar {

    private int padding;

    public int margin = 2;
    public int gap = 2;

    public int radius = 20;

    public Rect leftBounds;
    public Rect rightBounds;

    public ArrowIcon softKeyIcon;
    public ArrowIcon scrollIcon;

    public MenuState menuState;

    /**
     * expandedTop is the y where the open menu starts; currentTop is where it is drawn now and
     * equals height while the menu is collapsed.
     */
    private boolean expanded = false;
    private int expandedTop;
    private int currentTop;

    public int width;
    public int height;

    /** Download progress - 0..100. */
    public int progress = 0;
    public String message;

    /**
     * Set on each paint; the selected row takes the highlight colour when its index equals this
     * value, and paintItem then clears it to -1 so the highlight shows only once.
     */
    public int pressedKey = -1;

    public boolean numberMode = false;

    public SpriteLabel leftSoftKey;
    public SpriteLabel rightSoftKey;

    public int leftKeyCode;
    public int rightKeyCode;

    /**
     * Key codes that handleKey treats as handled even though no command comes from them.
     */
    public ObjectList ignoredKeys;

    public boolean numberKeysEnabled = false;

    public boolean dirty = false;

    public MenuBar(int width, int height,
		      int leftKeyCode, int rightKeyCode) {
	this.width = width;
	this.height = height;

	this.leftKeyCode = leftKeyCode;
	this.rightKeyCode = rightKeyCode;

	leftSoftKey = new SpriteLabel(1);
	rightSoftKey = new SpriteLabel(2);

	softKeyIcon = new ArrowIcon(true);
	scrollIcon = new ArrowIcon(false);

	ignoredKeys = new ObjectList(4);
	ignoredKeys.addElement(new Integer(-8));
	ignoredKeys.addElement(new Integer(35));
    }

    public void setSoftKeysEnabled(boolean enabled) {
	leftSoftKey.setFlipped(enabled);
	rightSoftKey.setFlipped(enabled);
    }

    public void setMenuState(MenuState state) {
	menuState = state;
	layout();
    }

    public void layout() {
	padding = 16;

	if (menuState != null && menuState.menu != null) {
	    // The menu rises one row per item, each row being the font height plus 2, with 5 pixels
	    // extra. Example: height 200, font height 12 and 3 items give 200 - 42 - 5 = 153.
	    expandedTop = height - (Fonts.menuFont.getHeight() + 2) *
		menuState.menu.size() - 5;
	} else {
	    expandedTop = height;
	}

	// Every new state starts with the menu collapsed.
	currentTop = height;
	expanded = false;

	// From here on menuState must be non-null; the check above guards only the menu height. When
	// an action is missing, its bounds keep whatever an earlier layout stored.
	if (menuState.leftAction != null) {
	    leftBounds = new Rect(
		leftSoftKey.getLength() + margin +
		softKeyIcon.getWidth() / 2,
		height - margin - softKeyIcon.getHeight() / 2,
		softKeyIcon.getHeight());
	}

	if (menuState.rightAction != null) {
	    rightBounds = new Rect(width - 
		  rightSoftKey.getLength() + (-margin) -
				softKeyIcon.getWidth()/2,
			      height - margin  -
				softKeyIcon.getHeight()/2,
			      softKeyIcon.getHeight());

	}

	updateSoftKeyLabels();
    }

    private Command2 currentItemAction() {
	Command2 action = (Command2)
	    menuState.menu.elementAt(menuState.selectedIndex);
	// Stamps the chosen row into the menu's own command object as 10 plus the index, so index 2
	// gives itemId 12; that same object is returned.
	action.itemId =
	    10 + menuState.selectedIndex;
	return action;
    }

    public void setSelectedIndex(int index) {
	menuState.selectedIndex = index;
    }

    private int rightKeyX() {
	// Right edge of the open menu's box: width less the left soft key's length, plus the corner
	// radius.
	return width - leftSoftKey.getLength() +
	    radius;
    }

    public void setExpandedState(boolean expanded) {
	setExpanded(expanded);
    }

    public void setExpanded(boolean expanded) {
	this.expanded = expanded;

	if (expanded) {
	    currentTop = expandedTop;
	} else {
	    currentTop = height;
	}
    }

    public boolean isExpanded() {
	return expanded;
    }


    private void updateSoftKeyLabels() {
	String rightLabel = "";
	String leftLabel = "";

	// While progress is positive, the right label reads Cancel and the left is blank; otherwise
	// both labels come from the state's commands.
	if (progress > 0) {
	    rightLabel = "Cancel";
	    leftLabel = "";
	} else {
	    if (menuState.leftCommand != null) {
		leftLabel = TextUtil.toStringOrEmpty(
		    menuState.leftCommand.label);
	    }
	    if (menuState.rightCommand != null) {
		rightLabel = TextUtil.toStringOrEmpty(
		    menuState.rightCommand.label);
	    }
	}

	int padding = 16;
	int leftLength = TextBlock.measureWidth(leftLabel, Fonts.menuFont);
	leftLength += padding;

	int rightLength = TextBlock.measureWidth(rightLabel, Fonts.menuFont);
	rightLength += padding;

	// Both keys get the wider label's width plus 16, so they stay the same size. Example: labels
	// 30 and 50 pixels wide give both keys a length of 66.
	if (rightLength > leftLength) {
	    leftLength = rightLength;
	}

	leftSoftKey.setLength(leftLength);
	rightSoftKey.setLength(leftLength);
    }

    public void paint(int pressedKey, boolean canScrollUp,
		     boolean canScrollDown, Graphics g) {
	this.pressedKey = pressedKey;

	// If downloading, paint the login progress bar.
	if (progress != 0 && message == null) {
	    // The bar fills the space between the two soft keys less 10 pixels. With width 240 and key
	    // length 66 that is 98, and progress 50 fills 49 of it.
	    int midWidth = width - leftSoftKey.getLength() * 2 - 10;
	    int completedWidth = (progress*midWidth/100);
	    int barHeight = leftSoftKey.getBarHeight()/2;

	    int left = width/2 - midWidth/2;
	    int right = width/2 + midWidth/2;

	    int progressBarCenter = height - leftSoftKey.getBarHeight()/2;

	    g.setColor(0x000000);
	    g.fillRect(left, progressBarCenter - barHeight/2,
		       midWidth, barHeight);

	    g.setColor(0xffc002);
	    // The fill is inset 2 pixels inside the black frame on each side.
	    g.fillRect(left+2, progressBarCenter - barHeight/2 + 2,
		       completedWidth-4, barHeight - 4);
	} else if (menuState.title != null ||
		menuState.leftAction != null ||
		menuState.rightAction != null ||
		canScrollUp ||
		canScrollDown) {
		// Only reached when there is something to show: a title, an action arrow or a scroll hint.
		g.setColor(0xffffff);
		g.fillRect(0,height - leftSoftKey.getBarHeight(),
			   width,leftSoftKey.getBarHeight());

		if (menuState.leftAction != null) {
		    softKeyIcon.paint(leftSoftKey.getLength() +
			     margin,
			     height -
			     margin - softKeyIcon.getHeight(),
			     pressedKey == 21,
			     4, g);
		}

		if (menuState.rightAction != null) {
		    softKeyIcon.paint(width -
			     rightSoftKey.getLength() -
			     margin -
			     softKeyIcon.getWidth(),
			     height -
			     margin -
			     softKeyIcon.getHeight(),
			     pressedKey == 22,
			     2, g);
		}

		// Room left beside the keys and arrow icons. The title or scroll arrows are skipped
		// entirely when they do not fit, not clipped.
		int availSpace = width - leftSoftKey.getLength() -
		    rightSoftKey.getLength() - 5;
		if (menuState.leftAction != null) {
		    availSpace -= margin + softKeyIcon.getWidth();
		}
		if (menuState.rightAction != null) {
		    availSpace -= margin + softKeyIcon.getWidth();
		}

		if (menuState.title != null) {
		    g.setFont(Fonts.textFont);
		    g.setColor(0x333333);
		    int titleWidth = TextBlock.measureWidth(
			menuState.title, g.getFont());
		    if (titleWidth < availSpace) {
			g.drawString(menuState.title,
				     width/2,
				     height - 2, Graphics.BOTTOM | Graphics.HCENTER);
		    }
		} else if (canScrollUp || canScrollDown) {
		    // Scroll arrows appear only when there is no title to show.
		    if (scrollIcon.getWidth() < availSpace) {
			if (canScrollUp) {
			    scrollIcon.paint(width/2 -
				     softKeyIcon.getWidth()/2,
				     height -
				     scrollIcon.getHeight() * 2 - 2,
				     false,
				     1, g);
			}
			if (canScrollDown) {
			    scrollIcon.paint(width/2 -
				     softKeyIcon.getWidth()/2,
				     height -
				     scrollIcon.getHeight() - 1,
				     false,
				     3, g);
			}
		    }
		}
	}

	// draw the soft key labels on top
	g.setFont(Fonts.menuFont);

	// The left label is drawn at currentTop, so it rises with the open menu; it is hidden while
	// progress is non-zero.
	if (menuState.leftCommand != null && progress == 0) {
	    leftSoftKey.setText(menuState.leftCommand.label);
	    leftSoftKey.paint(0,
		currentTop - leftSoftKey.getBarHeight(), false, g);
	}

	if (menuState.rightCommand != null || progress > 0) {
	    if (progress > 0) {
		rightSoftKey.setText("Cancel");
	    } else {
		rightSoftKey.setText(menuState.rightCommand.label);
	    }

	    rightSoftKey.paint(width -
		leftSoftKey.getLength(),
		height -
		leftSoftKey.getBarHeight(),
		false, g);
	}

	g.setColor(0x000000);
	// Fills a 20-pixel strip just below the bar's height with black.
	g.fillRect(0, height + 1, width, 20);

	if (currentTop < height) {
	    int margin = 0;
	    int y = currentTop;

	    g.setColor(0x000000);
	    // Two rounded boxes form the open menu, an outer one and an inner one inset by 2 pixels.
	    // Both start radius pixels left of the screen and reach radius pixels below the bar, so
	    // only the top-right corner shows rounded.
	    g.fillRoundRect(0 - radius,
			    currentTop,
			    rightKeyX(),
			    height - expandedTop + radius,
			    radius, radius);

	    int padding = 2;
	    g.setColor(0xffffff);
	    g.fillRoundRect(padding - radius,
			    currentTop + padding,
			    rightKeyX() - 2 * padding,
			    height - expandedTop + radius,
			    radius, radius);

	    int defaultIndent = 5;
	    // Rows start 5 pixels below the top of the menu.
	    y += defaultIndent;

	    for (int i=0;i<menuState.menu.size();i++) {
		y = paintItem(i, defaultIndent, y,
			      ((Command2) menuState.menu.elementAt(i)).label, g);
	    }
	}

	// With both progress and a message set, a centred dialog is drawn over whatever was painted so
	// far.
	if (progress != 0 && message != null) {
	    int borderRadius = 10;
	    int borderSize = 3;

	    // The box is two thirds of the width and three text heights tall. Shadow, black border and
	    // white face are drawn in that order, so each covers the one before.
	    int boxWidth = width/3*2;

	    g.setFont(Fonts.dialogFont);
	    TextBlock textBlock = new TextBlock(message,
						2,
						Fonts.textFont);
	    textBlock.layout(boxWidth - borderSize*2);
	    textBlock.setPadding(1);

	    int boxHeight = textBlock.getHeight() * 3;

	    int boxX = width/2 - boxWidth/2;
	    int boxY = height/2 - boxHeight/2;

	    g.setColor(0x990033);
	    g.fillRoundRect(boxX + borderSize,
			    boxY + borderSize,
			    boxWidth, boxHeight, borderRadius, borderRadius);

	    g.setColor(0x000000);
	    g.fillRoundRect(boxX - 1,
			    boxY - 1,
			    boxWidth + 2, boxHeight + 2, borderRadius, borderRadius);

	    g.setColor(0xffffff);
	    g.fillRoundRect(boxX, boxY, boxWidth, boxHeight,
			    borderRadius, borderRadius);

	    g.setColor(0x333333);
	    // The text sits one text height above the centre and the progress bar one text height
	    // below it.
	    textBlock.paint(width/2, height/2 - textBlock.getHeight(),
		    0, height,
		    g);

	    int indent = 5;
	    int midWidth = boxWidth - indent*2;
	    int completedWidth = (progress*midWidth/100);
	    int barHeight = leftSoftKey.getBarHeight()/2;

	    int left = width/2 - midWidth/2;
	    int right = width/2 + midWidth/2;

	    int progressBarCenter = height/2 + textBlock.getHeight();

	    g.setColor(0x000000);
	    g.fillRect(left, progressBarCenter - barHeight/2,
		       midWidth, barHeight);

	    g.setColor(0xffc002);
	    g.fillRect(left+2, progressBarCenter - barHeight/2 + 2,
		       completedWidth-4, barHeight - 4);
	}
    }

    private int paintItem(int index, int x, int y, String itemTitle,	    Graphics g) {
	if (currentTop < height) {
	    if (numberMode) {
		int numberX = gap;

		g.setColor(0x333333);

		// Numbers follow each row's position, except that Help and Quit show 8 and 9, the digits
		// that actionForKey maps to fixed commands instead of rows.
		String number = "" + (index + 1);
		if (itemTitle.equals("Help")) {
		    number = "8";
		} else if (itemTitle.equals("Quit")) {
		    number = "9";
		}

		g.drawString(number, numberX, y, Graphics.TOP | Graphics.LEFT);
		x = numberX + TextBlock.measureWidth(number, g.getFont()) + gap;
	    }

	    // The selected row is underlined just below the font baseline. Text and underline both
	    // take the highlight colour when the row was just pressed; otherwise the underline takes
	    // the accent colour.
	    if (index == menuState.selectedIndex) {
		if (index == pressedKey) {
		    g.setColor(0xffc002);
		    g.drawString(itemTitle, x, y, Graphics.TOP | Graphics.LEFT);
		    pressedKey = -1;
		} else {
		    g.setColor(0x333333);
		    g.drawString(itemTitle, x, y, Graphics.TOP | Graphics.LEFT);

		    g.setColor(0x990033);
		}

		g.fillRect(x, y + TextBlock.baseline(Fonts.menuFont) + 2,
			   TextBlock.measureWidth(itemTitle, g.getFont()) + 2,
			   2);

	    } else {
		g.setColor(0x999999);
		g.drawString(itemTitle, x, y, Graphics.TOP | Graphics.LEFT);
	    }
	    // Each painted row moves y down by the font height plus 2, the same row size that layout
	    // uses for expandedTop.
	    y += Fonts.menuFont.getHeight() + 2;
	}
	return y;
    }

    private void selectPrevious() {
	// The selection wraps: up from the first row goes to the last, and selectNext goes from the
	// last row back to the first.
	if (menuState.selectedIndex == 0) {
	    setSelectedIndex(menuState.menu.size() - 1);
	} else {
	    setSelectedIndex(menuState.selectedIndex - 1);
	}
    }

    private void selectNext() {
	if (menuState.selectedIndex == menuState.menu.size() - 1) {
	    setSelectedIndex(0);
	} else {
	    setSelectedIndex(menuState.selectedIndex + 1);
	}
    }

    /** Determines what to do in response to a key press.
     *
     */
    public Command2 handleKey(int key, int gameAction) {
	Command2 commandReceived = null;

	boolean repaint = true;

	// Number keys turn on when the left command has code 44 and off when there is no left command;
	// any other left command keeps the previous setting.
	if (menuState.leftCommand == null) {
	    numberKeysEnabled = false;
	} else if (menuState.leftCommand.code == 44) {
	    numberKeysEnabled = true;
	}

	boolean keyHandled = true;
	boolean actionHandled = true;

	// The left soft key does nothing while progress is positive. With the menu collapsed it sends
	// the left command and leaves number mode; with the menu open it picks the highlighted row.
	if (key == leftKeyCode) {
	    if (progress > 0) {
		return null;
	    }

	    if (!expanded) {
		// Soft key action
		if (numberMode) {
		    numberMode = false;
		}

		commandReceived = menuState.leftCommand;
	    } else {
		commandReceived = currentItemAction();
	    }
	} else if (key == rightKeyCode) {
	    // While progress is positive, the right soft key returns code 11. When the menu is open, a
	    // right command with code 8 is replaced by code 43.
	    if (progress > 0) {
		// Cancel downloading
		return Command2.create(11);
	    }

	    commandReceived = menuState.rightCommand;
	    if (menuState.rightCommand != null &&
		menuState.rightCommand.code ==
		8 &&
		expanded) {
		commandReceived = Command2.create(43);
	    }
	} else {
	    switch (key) {
	    case Canvas.KEY_POUND:
	    case Canvas.KEY_STAR: {
		if (menuState.menu != null &&
		    numberKeysEnabled) {
		    commandReceived = actionForKey(key);
		    numberMode = false;
		}
		break;
	    }
	    // A first 0 opens the menu in number mode and returns code 75 without a repaint. A second
	    // 0 returns code 43 and leaves number mode.
	    case Canvas.KEY_NUM0: {
		if (numberMode) {
		    commandReceived = Command2.create(43);
		    numberMode = false;
		} else if (numberKeysEnabled) {
		    setExpanded(true);
		    numberMode = true;

		    commandReceived = Command2.create(75);
		    repaint = false;
		}
		break;
	    }
	    case Canvas.KEY_NUM1:
	    case Canvas.KEY_NUM2:
	    case Canvas.KEY_NUM3:
	    case Canvas.KEY_NUM4:
	    case Canvas.KEY_NUM5:
	    case Canvas.KEY_NUM6:
	    case Canvas.KEY_NUM7:
	    case Canvas.KEY_NUM8:
	    // Digits act only in number mode, which a press of 0 turns on.
	    case Canvas.KEY_NUM9: {
		if (numberMode) {
		    commandReceived = actionForKey(key);
		    numberMode = false;
		}
		break;
	    }
	    default: {
		// keys outside the ignored list are left to the game action
		if (!ignoredKeys.contains(new Integer(key))) {
		    keyHandled = false;
		}

		break;
	    }
	    }
	}

	// Game actions are checked only when the key itself gave no command, so a soft key or digit
	// wins over any direction it also maps to.
	if (commandReceived == null) {
	    switch (gameAction) {
	    case Canvas.UP: {
		// Up and down move the wrapping selection while the menu is open and return code 75 with
		// repaint turned off.
		if (expanded) {
		    selectPrevious();
		    commandReceived = Command2.create(
			75);
		    repaint = false;
		}
		break;
	    }
	    case Canvas.DOWN: {
		if (expanded) {
		    selectNext();
		    commandReceived = Command2.create(
			75);
		    repaint = false;
		}
		break;
	    }
	    case Canvas.FIRE: {
		if (expanded) {
		    commandReceived =
			currentItemAction();
		    numberMode = false;
		}
		break;
	    }
	    case Canvas.RIGHT:
	    case Canvas.LEFT: {
		// Left and right count as handled but give no command, so they never reach the code 15
		// return below.
		if (expanded) {
			commandReceived = null;
		}
		break;
	    }
	    default: {
		// flag that the game action wasn't handled
		// so the key can be used instead.
		actionHandled = false;

		if (expanded) {
		    commandReceived = null;
		}
		break;
	    }
	    }
	}

	// Code 15 is returned only when neither the key nor the game action was recognised.
	if (!keyHandled && !actionHandled) {
	    return Command2.create(15);
	}

	// The repaint choice is written onto the command itself, which for a menu row is the shared
	// object stored in the menu; commands with code 43 are left untouched.
	if (commandReceived != null &&
	    commandReceived.code !=
	    43) {
	    commandReceived.repaint = repaint;
	}

	return commandReceived;
    }

    private Command2 actionForKey(int key) {
	Command2 action = null;

	int menuItem = -1;

	// Pound and star map to fixed commands, 1 to 7 select rows 0 to 6, and 8 and 9 map to fixed
	// commands. A digit past the end of the menu returns null and keeps the selection, for example
	// key 5 on a three-row menu.
	switch (key) {
	case Canvas.KEY_POUND: {
	    return Command2.create(40);
	}
	case Canvas.KEY_STAR: {
	    return Command2.create(41).
		put(Command2.KEY_FLAG, 1);
	}
	case Canvas.KEY_NUM1: {
	    menuItem = 0;
	    break;
	}
	case Canvas.KEY_NUM2: {
	    menuItem = 1;
	    break;
	}
	case Canvas.KEY_NUM3: {
	    menuItem = 2;
	    break;
	}
	case Canvas.KEY_NUM4: {
	    menuItem = 3;
	    break;
	}
	case Canvas.KEY_NUM5: {
	    menuItem = 4;
	    break;
	}
	case Canvas.KEY_NUM6: {
	    menuItem = 5;
	    break;
	}
	case Canvas.KEY_NUM7: {
	    menuItem = 6;
	    break;
	}
	case Canvas.KEY_NUM8: {
	    return Command2.create(35);
	}
	case Canvas.KEY_NUM9: {
	    return Command2.create(30);
	}
	default:
	    break;
	}

	if (menuState.menu.size() > menuItem) {
	    setSelectedIndex(menuItem);
	    action = currentItemAction();
	}

	return action;
    }

    public String getTitle() {
	// The title shares the message field with the progress dialog, so a title set while progress
	// is non-zero appears in that dialog.
	return message;
    }


    public void setTitle(String title) {
	message = title;
    }

    public void setProgressMessage(int value, String message) {
	progress = value;
	this.message = message;
	// The labels depend on progress, so the soft-key widths are recomputed.
	updateSoftKeyLabels();
    }

    public void setProgress(int value) {
	progress = value;

	// Reaching 0 also drops the message, so the progress dialog goes away along with the bar.
	if (value == 0) {
	    message = null;
	}

	updateSoftKeyLabels();
    }

    public int getProgress() {
	return progress;
    }

}
