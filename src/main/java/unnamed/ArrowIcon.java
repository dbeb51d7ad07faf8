/*
 * Draws an arrow icon in a small or large size, rotating one sprite to point in one of four
 * directions. The large size can also show a highlighted frame. The five-argument paint stores the
 * direction in a field and then calls the four-argument paint. Later calls to the four-argument
 * paint reuse the last stored direction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class ArrowIcon extends Icon
{
    private Sprite sprite;
    private int direction;
    private int width,height;
    private boolean large;
    
    /**
     * The large arrow uses 10x10 frames from one image and the small arrow uses 7x6 frames from
     * another. The same sprite is kept and re-transformed on every paint.
     */
    public ArrowIcon(boolean large)
    {
        this.large = large;
        if (large)
        {
            this.width = 10;
            this.height = 10;
            sprite = new Sprite(TextUtil.loadImage("/arrow.png"),width,height);
        }
        else
        {
            this.width = 7;
            this.height = 6;
            sprite = new Sprite(TextUtil.loadImage("/tarrow.png"),width,height);
        }
    }
    
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public void paint(int x, int y, boolean selected, int direction, Graphics g)
    {
        this.direction = direction;
        paint(x, y, selected, g);
    }

    public void paint(int x, int y, boolean selected, Graphics g)
    {
        // Only the large arrow switches to frame 1 when selected; the small arrow always draws
        // frame 0.
        if (selected && large) sprite.setFrame(1);
        else sprite.setFrame(0);
        
        // Directions 1 to 4 rotate the image by 180, 270, 0 and 90 degrees; any other value keeps
        // the transform from the previous paint.
        switch(direction)
        {
            case 1:
                sprite.setTransform(Sprite.TRANS_ROT180);
                break;
            case 2:
                sprite.setTransform(Sprite.TRANS_ROT270);
                break;
            case 3:
                sprite.setTransform(Sprite.TRANS_NONE);
                break;
            case 4:
                sprite.setTransform(Sprite.TRANS_ROT90);
                break;
        }
        sprite.setPosition(x,y);
        sprite.paint(g);
    }
}
