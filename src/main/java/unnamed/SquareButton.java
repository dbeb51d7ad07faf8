/*
 * Draws a rectangular button whose size comes from setSize; the constructor's tabSize is only
 * stored in size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SquareButton extends Icon{
    public int size;
    public int width;
    public int height;

    public SquareButton(int tabSize){
	this.size = tabSize;
    }

    public int getWidth(){
	return width;
    }

    public int getHeight(){
	return height;
    }

    public void setSize(int w, int h){
	width = w;
	height = h;
    }

    public void paint (int x, int y, boolean selected, Graphics g){

	g.setColor(10027059);
	g.fillRect(x, y, getWidth(), getHeight());

	// An unselected button gets a black inside; a selected one stays filled.
	if(!selected)
	    g.setColor(0);
	
	// Inset by one pixel on each side, so an unselected button keeps a one-pixel frame in the
	// first colour around its black inside.
	g.fillRect(x + 1,  y + 1, getWidth() -2 , getHeight() -2 );

    }
}
