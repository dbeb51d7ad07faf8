package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GridPage extends Component {
	public ListModel model;
	public int columns;
	public int rows;
	public int cellWidth;
	public int cellHeight;
	public String caption;
	
	public Rect[] cells;
	
	public GridPage(ListModel model, String title, int backCmd) {
		super(title, backCmd);
		
		this.model = model;
	}
	
	public void layoutContent() {
		// 1A. Decide grid size
		
		if (model.size() <= 4) columns = 2;
		else if (model.size() <= 9) columns = 3;
		else if (model.size() <= 16) columns = 4;
		else if (model.size() <= 25) columns = 5;
		else columns = 7;
				
		// An empty model makes rowOf(-1) return -1, so rows is 0 and the position pass below is
		// skipped, which avoids dividing by zero rows.
		rows = rowOf(model.size()-1)+1;
		
		// 2. Compute positions
		
		if (model.size() != 0) {
			cells = new Rect[model.size()];

			// Each relayout resets the selection to the first item, which also rebuilds the
			// caption.
			select(0);
			
			// Rows share the space between the header and the footer strip that holds the caption.
			int rowHeight = (getContentBottom() - getHeaderEnd() - getFooterHeight()) / rows;
			
			int columnWidth = width / columns;
			int edgePadding = 0;
			int startY = getHeaderEnd();
			
			for (int i=0; i<cells.length; i++) {
				int col = columnOf(i);
				int row = rowOf(i);
				
				Icon icon = model.get(i).icon;
				icon.setSize(cellWidth, cellHeight);
	
				// Each cell is centred in its slot; with width 240 and 4 columns, column 1 has its
				// centre at 60 + 30 = 90, so a 40-wide cell starts at x 70.
				int posX = edgePadding + col * columnWidth + columnWidth / 2;
				int posY = startY + row * rowHeight + rowHeight / 2;
	
				cells[i] = new Rect(posX-cellWidth/2, posY-cellHeight/2, cellWidth, cellHeight);
			}
		}
	}
	
	/**
	 * Builds the caption from the selected item's title, adding its count in brackets unless the
	 * count is -1.
	 */
	public void select(int value) {
		model.current = value;
		caption = model.getSelected().title;
		int count = model.getSelected().count;
		if (count != -1) {
			caption += " ("+count+")";
		}
	}
	
	public int columnOf(int cellIndex) {
		if (cellIndex < 0) return -1;
		
		return cellIndex % columns;
	}

	public int rowOf(int cellIndex) {
		if (cellIndex < 0) return -1;
		
		// Repeated subtraction gives the same result as cellIndex / columns for non-negative
		// indexes.
		int value = 0;
		while (cellIndex >= columns) {
			value++;
			cellIndex -= columns;
		}
		
		return value;
	}
	
	public int getFooterHeight() {
		return Fonts.headerFont.getHeight() + 5;
	}
	
	public abstract Command2 createSelectCommand();
	
	public void paintContent(Graphics g) {
		// 3. Paint everything
		for (int i=0; i<model.size(); i++) {
			ListItem cell = model.get(i);
			Rect rect = cells[i];
			
			Icon icon = cell.icon;
			icon.paint(rect.getX(), rect.getY(), i == model.current, g);
		}
		
		g.setColor(0x333333);
		g.setFont(Fonts.headerFont);
		if (caption != null) {
			g.drawString(caption, width / 2, getContentBottom() - getFooterHeight(), Graphics.HCENTER | Graphics.TOP);
		}
	}
	
	/**
	 * Handle key input
	 * Return: null/new command
	 */
	
	public Command2 onKey(int gameAction) {
		Command2 cmd = null;
		
		int cursor = model.current;
		
		if (gameAction == Canvas.FIRE) {
			return createSelectCommand();
		}		
		else if (gameAction == Canvas.LEFT) {
			if (cursor > 0)
				cmd = moveTo(cursor-1);
		}
		else if (gameAction == Canvas.RIGHT) {
			// With fewer items than columns, columns is narrowed to the item count, so the right
			// key stops at the last item.
			if (model.size() < this.columns) this.columns = model.size();
			
			if (cursor >= 0) {
				// Moving right off a column end wraps to the first cell of the next row; moveTo
				// rejects an index past the last item.
				if (columnOf(cursor)+1 < columns || rowOf(cursor)+1 < rows) {
					cmd = moveTo(cursor+1);
				}				
			}
		}
		else if (gameAction == Canvas.DOWN) {
			if (cursor >= 0) {
				// Anywhere on a row that's not the last row
				if (model.size() > cursor+columns && rowOf(cursor) < rows-1) {
					cmd = moveTo(cursor+columns);		
				} 
				// Last row, but less columns than usual. Say, we have 3 columns, but last row is only filled up with 2 columns. Can't move down here...
				else if (model.size()-1 < cursor+columns && columnOf(cursor) < columns-1) {
					// From the bottom cell of a column, down jumps to the top of the next column.
					cmd = moveTo(columnOf(cursor)+1);
				}
			}
		}
		else if (gameAction == Canvas.UP) {
			if (rowOf(cursor) > 0)
				cmd = moveTo(cursor-columns);
			else if (cursor > 0 && rowOf(cursor) == 0) {
				// From the top row, up goes to the bottom cell of the previous column.
				cmd = moveTo(wrapIndex(columnOf(cursor)-1));
			}
		}
		
		return cmd;
	}
	
	public Command2 moveTo(int itemIndex) {
		if (itemIndex < 0 || itemIndex >= model.size()) return null;
		select(itemIndex);
		// Any index outside the item range gives null, so the caller receives no command and the
		// selection stays put.
		return Command2.create(75);
	}
	
	private int wrapIndex(int value) {
		// Starts from the last row and steps up until an item exists; with 7 items in 3 columns,
		// column 1 gives 7, then 4.
		value = value + (rows-1) * columns;
		
		while (model.size() <= value)
			value -= columns;
		
		return value;
	}
}
