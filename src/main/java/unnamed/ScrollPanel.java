/*
 * Base for a panel that scrolls by shifting its content offsets. scrollPos is the y where the
 * content starts: it begins at the header end and decreases as content moves up. scrollX is zero
 * or negative. Up and down first move an optional link cursor while the next link is still inside
 * the visible band, and they scroll by up to scrollStep pixels only when it is not. Left and right
 * scroll only when the content is wider than the view. Each direction ends in adjustAction, which
 * subclasses can override to change the command returned.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class ScrollPanel extends Component {

    public int scrollX;
    public int scrollPos;

    public int contentWidth;
    /**
     * Static, so one step size is shared by every panel.
     */
    public static int scrollStep = 40;

    public boolean enabled = false;

    public LinkList session;

    public int contentHeight;
    public ScrollPanel(String name, int screenId) {
	super(name, screenId);
    }

    public void layoutContent() {
	// Any relayout returns to the top-left of the content.
	scrollX = 0;
	scrollPos = getHeaderEnd();
	contentWidth = measureContent(width);
    }

    public void relayoutText() {
	super.relayoutText();
	// The header height may have changed, so the content is put back just under it.
	scrollPos = getHeaderEnd();
    }

    public int measureContent(int width) {
	return width;
    }

    public boolean canScrollUp() {
	int limit = getContentBottom() - getHeaderEnd();
	// True when the content at least fills the band between header and bar and part of it still
	// lies below the bar. Example: contentHeight 300, bar top 180 and scrollPos 20 leave 140
	// pixels hidden.
	boolean ret = contentHeight >= limit &&
	    contentHeight - (getContentBottom() - scrollPos) > 0;
	return ret;
    }

    public boolean canScrollDown() {
	int limit = getContentBottom() - getHeaderEnd();
	// True when the content at least fills the band and has been moved above the header end, so
	// part of it is hidden at the top.
	return contentHeight >= limit &&
	    scrollPos < getHeaderEnd();
    }

    public abstract void paintContent(Graphics graphics);

    public Command2 onKey(int gameAction) {
	Command2 ret = null;
	if (gameAction == Canvas.FIRE &&
	    session != null && session.cursor != -1) {
	    ret = defaultAction();
	} else if (gameAction == Canvas.UP) {
	    LinkItem prev = null;
	    if (session != null) {
		prev = session.peekPrevious();
	    }
	    if (prev != null && prev.isVisibleIn(
		getHeaderEnd(),
		getContentBottom())) {
		session.previous();
		ret = Command2.create(75);
	    } else if (scrollPos < getHeaderEnd()) {
		// Moves content back down but never past the header end. Example: header end 20 and
		// scrollPos -50 give delta 70, capped at 40, so scrollPos becomes -10.
		int delta = getHeaderEnd() - scrollPos;

		// scroll by at most one step
		if (scrollStep < delta) {
		    delta = scrollStep;
		}
		scrollPos += delta;
		ret = Command2.create(75);
	    }
	    ret = adjustAction(ret, Canvas.UP);
	} else if (gameAction == Canvas.DOWN) {
	    LinkItem next = null;
	    if (session != null) {
		next = session.peekNext();
	    }
	    if (next != null && next.isVisibleIn(
		getHeaderEnd(),
		getContentBottom())) {
		session.next();
		ret = Command2.create(75);
	    } else if (scrollPos > getContentBottom() - contentHeight) {
		int delta = scrollStep;
		// Pixels still hidden below the bar; the step is capped at this amount, so the content
		// stops flush with the bar.
		int visibleBottom = contentHeight -
		    (getContentBottom() - scrollPos);
		if (scrollStep > visibleBottom) {
		    delta = visibleBottom;
		}
		scrollPos -= delta;
		ret = Command2.create(75);
	    }
	    ret = adjustAction(ret, Canvas.DOWN);
	} else if (contentWidth > getViewWidth()) {
	    if (gameAction == Canvas.LEFT) {
		// Shifting right stops once scrollX is back at 0.
		int left = -1 * scrollX;
		int delta = left;
		if (left > 0) {
		    if (scrollStep < delta) {
			delta = scrollStep;
		    }
		    scrollX += delta;
		    ret = Command2.create(75);
		}
		ret = adjustAction(ret, Canvas.LEFT);
	    } else if (gameAction == Canvas.RIGHT) {
		// Width hidden to the right of the view. Example: contentWidth 400, width 240 and scrollX
		// 0 give 160, so scrollX moves to -40.
		int visibleRight = contentWidth -
		    (-1 * scrollX + width);
		int delta = visibleRight;
		if (delta > 0) {
		    if (scrollStep < delta) {
			delta = scrollStep;
		    }
		    scrollX -= delta;
		    ret = Command2.create(
			75);
		}
		ret = adjustAction(ret, Canvas.RIGHT);
	    }
	}
	// Null when nothing moved, unless adjustAction supplied a command.
	return ret;
    }

    public Command2 defaultAction() {
	return session.getCurrentCommand();
    }

    public Command2 adjustAction(Command2 action, int gameAction) {
	return action;
    }

    public int getViewWidth() {
        return this.width;
    }
}
