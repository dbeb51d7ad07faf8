/*
 * Base list screen over a ListModel: rows are rebuilt as TextBlocks on each layout, painted from a
 * scroll offset that keeps the selection visible, and keys move the model's current index.
 * Subclasses supply the command that FIRE sends.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** A list screen: one row per entry of a ListModel; up/down move the selection, FIRE opens it. */
public abstract class ItemList extends Component {
	public ListModel items;
	public int type;
	public String typeName;
	public TextBlock[] rows;
	public TextBlock[] subRows;
	public int top = 0;

	public ItemList(ListModel items, String label, int type) {
		super(label, type);
		this.items = items;
		this.type = type;
		this.typeName = label;
	}

	public abstract Command2 createAction();

	public int size() {
		return items == null ? 0 : items.size();
	}

	/**
	 * A count other than -1 is appended, as in "Bars (12)".
	 */
	public String getRowTitle(int i) {
		ListItem item = items.get(i);
		if (item.count != -1)
			return item.title + " (" + item.count + ")";
		return item.title;
	}

	/**
	 * Rebuilt from the model on every layout, so model changes show after layoutContent; subRows
	 * entries stay null for items without a subtitle.
	 */
	public void buildRows() {
		rows = new TextBlock[size()];
		subRows = new TextBlock[size()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new TextBlock(getRowTitle(i), items.get(i).icon, true, 2, Fonts.normal);
			if (items.get(i).subtitle != null)
				subRows[i] = new TextBlock(items.get(i).subtitle, 2, Fonts.SMALL);
		}
	}

	public void layoutContent() {
		buildRows();
		for (int i = 0; i < rows.length; i++) {
			rows[i].layout(width - 6);
			if (subRows != null && subRows[i] != null)
				subRows[i].layout(width - 6);
		}
	}

	/**
	 * Title height plus 4 pixels of padding, plus the subtitle block when there is one.
	 */
	public int getRowHeight(int i) {
		int h = rows[i].getHeight() + 4;
		if (subRows != null && subRows[i] != null)
			h += subRows[i].getHeight();
		return h;
	}

	public int paintRow(int i, int y, Graphics g) {
		int h = getRowHeight(i);
		if (i == items.current) {
			g.setColor(0xffc002);
			g.fillRect(0, y, width, h);
		}
		g.setColor(0x333333);
		// The value paintLines returns is added to the text top, placing the subtitle directly
		// under the title lines.
		int textY = y + 2 + rows[i].paintLines(3, y + 2, getHeaderEnd(), getContentBottom(), -1, g);
		if (subRows != null && subRows[i] != null) {
			g.setColor(0x666666);
			subRows[i].paintLines(3, textY, getHeaderEnd(), getContentBottom(), -1, g);
		}
		g.setColor(0xededed);
		g.drawLine(0, y + h - 1, width, y + h - 1);
		return h;
	}

	public void paintContent(Graphics g) {
		if (rows == null || rows.length == 0)
			return;
		// keep the selected row in view
		if (items.current < top)
			top = items.current;
		// Moves top down until rows top..current fit the visible height: with 100 pixels and
		// 30-pixel rows, current 4 stops at top 2, since rows 2 to 4 take 90.
		while (top < items.current && rowsHeight(top, items.current) > getContentBottom() - getHeaderEnd())
			top++;
		int y = getHeaderEnd();
		for (int i = top; i < rows.length && y < getContentBottom(); i++)
			y += paintRow(i, y, g);
	}

	private int rowsHeight(int from, int to) {
		int h = 0;
		for (int i = from; i <= to; i++)
			h += getRowHeight(i);
		return h;
	}

	/**
	 * UP and DOWN update the model's current index and return command 75; an empty list ignores
	 * every key.
	 */
	public Command2 onKey(int gameAction) {
		if (size() == 0)
			return null;
		if (gameAction == Canvas.UP) {
			items.current = items.previousIndex();
			return Command2.create(75);
		} else if (gameAction == Canvas.DOWN) {
			items.current = items.nextIndex();
			return Command2.create(75);
		} else if (gameAction == Canvas.FIRE) {
			return createAction();
		}
		return null;
	}
}
