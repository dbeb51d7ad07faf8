/*
 * Paints one calendar day cell as a filled rectangle with its day number centred inside, using the
 * state flags to pick colours and font. The size starts at zero, so setSize must be called before
 * paint draws anything visible.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class CalendarDayIcon extends Icon {

    public int width;
    public int height;
    
    public int count;
    public boolean enabled;
    public boolean selected;
    public boolean bold;
	
	public CalendarDayIcon(int count,boolean enabled,boolean selected,boolean bold) {
	    
	    this.count = count;
	    this.enabled = enabled;
	    this.selected = selected;
	    this.bold = bold;
	}
	
	public int getWidth() {
	    
	    return width;
	}
	
	public int getHeight() {
	        
	     return height;   
	}
	
	public void setSize(int width,int height) {
	    this.width = width;
	    this.height = height;
	}
	
    /**
     * The fill colour follows a fixed precedence: inverse wins over disabled, and disabled wins
     * over the bold or plain split. The number colour is chosen separately, with selected before
     * enabled.
     */
    public void paint(int x,int y,boolean inverse,Graphics g) {
             
        if(inverse){
        	g.setColor(0xFFC002);//foreground.
        }else if(!enabled){
            g.setColor(0xffffff); //background color foreground.
        }else{
            if(bold){
                g.setColor(0x999999); //foreground
            }else{
                g.setColor(0xEDEDED); //background foreground.
            }
        }
               	
        g.fillRect(x,y,width,height);
       
        //draw number
        if(bold){
            g.setFont(Fonts.boldFont);
        }else{
            g.setFont(Fonts.plainFont);
        }

     
        
        if(selected){
            g.setColor(0x990033);
        }else if(enabled){
            g.setColor(0x333333);
        }else{
        	 g.setColor(0x666666);
        }
            
        // The text is anchored at its top, so subtracting half the font height from the vertical
        // midpoint centres it. For example, height 20 with a 12-pixel font puts the top of the
        // text at y+4.
        g.drawString(""+count,x+width/2,y+height/2-g.getFont().getHeight()/2,Graphics.TOP|Graphics.HCENTER);
        
    }	
	
	
}
