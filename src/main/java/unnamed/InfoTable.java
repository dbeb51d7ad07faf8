/*
 * Lays out two-column detail rows: label text blocks are kept locally, and value items are
 * appended to a link list that may also hold other items. firstRow and rowCount are start and end
 * indices into that list, so rowCount also counts any items that were in the list before the
 * table.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class InfoTable {
    public int padding = 3;
    public ObjectList labels;
    public LinkList rows;
    public int firstRow;
    public int rowCount;
    public Font labelFont;
    public int labelWidth;

    public InfoTable(Font labelFont, LinkList rows){
	this.labelFont = labelFont;
	this.rows = rows;
	labelWidth = 0;
	firstRow = rows.size();
	rowCount = rows.size();
	labels = new ObjectList();
    }

    public void addTextRow(String label, String value){
	addCommandRow(label, Command2.create(0, value));	
    }

    public void addCommandRow(String label, Command2 cmd){
	addRowItem(label, new LinkItem(cmd, 4));	
    }

    public void addRowItem(String label, LinkItem listItem){
	// labelWidth grows to the widest label plus padding, and the value column starts at that
	// offset.
	int labelLength = TextBlock.measureWidth(label, labelFont) + padding;
	if(labelWidth < labelLength)
	    labelWidth = labelLength;
	labels.add(new TextBlock(label, 2, labelFont));

	// Setup ListItem for use in Information table.
	listItem.enabled = false;
	rows.addItem(listItem);		
	rowCount ++; // Row was added, increment the row count
    }

    public void updateLabelWidths(){
	for(int i=0; i<labels.size(); i++){
	    TextBlock label = (TextBlock)labels.get(i);
	    label.layout(labelWidth);
	}	
    }

    public int paintRows(int labelX, int y, int width, int minY, int maxY, int mark, Graphics g){
	int totalHeight = 0;
	String previousLabel = "";
	
	for(int i=firstRow; i<rowCount; i++){

	    TextBlock label = (TextBlock)labels.get(i -  firstRow);
	    int heightA = 0;
	    // Consecutive rows with the same label text draw the label only once, so a repeated label
	    // reads as a continuation of the row above.
	    if(!previousLabel.equals(label.getText())){
		g.setColor(10066329); // Gray text (start of row)
		g.setFont(labelFont);
		heightA = label.paint(labelX, y, minY, maxY, g);
		previousLabel = label.getText();
	    }
	    LinkItem item = rows.getItem(i);
	    int heightB = item.draw(labelX + labelWidth, y, width - labelWidth, maxY, mark == i, g);
	    if(heightA < heightB) // Take the maximum of the two
		heightA = heightB;

	    // Row height is the taller of label and value plus 4 for spacing; a skipped label counts
	    // as 0.
	    heightA += 4;
	    totalHeight += heightA;
	    y += heightA;		 
	}

	return totalHeight;
    }

}
