/*
 * Shows a full-screen loading screen. paint fills the canvas white, centres a logo a third of the
 * way down and writes grey "Loading..." text at two thirds of the height.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas
{
    public SplashCanvas()
    {
        this.setFullScreenMode(true);
    }
    
    public void paint(Graphics g)
    {
        g.setColor(0xFFFFFF);
        g.fillRect(0,0,getWidth(),getHeight());
        
        // The image is loaded again on every repaint; if it comes back null, the logo is left out
        // and the text is still drawn.
        Image i = TextUtil.loadImage("/mcm.png");
        if (i!=null) g.drawImage(i, getWidth()/2, getHeight()/3, Graphics.HCENTER | Graphics.VCENTER);
        
        g.setFont(Fonts.status);
        g.setColor(0x666666);
        g.drawString("Loading...", getWidth()/2, getHeight()*2/3, Graphics.HCENTER | Graphics.TOP);
    }
}
