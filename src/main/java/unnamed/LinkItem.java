package unnamed;

import javax.microedition.lcdui.Graphics;

/**
* A helper class for drawing a list item
*/
public class LinkItem {
    public TextBlock label;
    public Command2 data;
    public Rect bounds;
    public boolean needsRedraw = false;
    public int alignment;
    public boolean dimmed = false;
    public boolean enabled = true;

    public LinkItem(Command2 d) {
        alignment = Graphics.HCENTER;
        data = d;

        // Code 0 makes the item dimmed; LinkList skips it when moving and getCurrentCommand
        // refuses it.
        if (data.code == 0) {
            dimmed = true;
        }
    }

    public LinkItem(Command2 d, int align) {
        alignment = align;
        data = d;

        if (data.code == 0) {
            dimmed = true;
        }
    }

    public void setAlignment(int align) {
        alignment = align;
    }

    /**
     * True only when the last drawn bounds lie wholly between top and bottom; false before the
     * first draw.
     */
    public boolean isVisibleIn(int top, int bottom) {
        if (bounds == null) {
            return false;
        } else {
            if ((bounds.getTop() >= top) &&
                    ((bounds.height + bounds.y) <= bottom)) {
                return true;
            } else {
                return false;
            }
        }
    }

    public int getLabelHeight(int maxWidth) {
        return getLabel(maxWidth).getHeight();
    }

    /**
     * Built and laid out once, at the first width asked for; later calls with another width reuse
     * that layout.
     */
    public TextBlock getLabel(int maxWidth) {
        if (label == null) {
            label = new TextBlock(data.label, 0, Fonts.normal);
            label.layout(maxWidth - 4);
        }

        return label;
    }

    /**
    * Draws the item on the specified Graphics context, centered
    * @param left the left boundary to draw in
    * @param top the top (y) offset to draw in
    * @param itemWidth the width of the drawing area
    * @param height the height of the drawing area
    * @param selected is this item selected
    * @param g the graphics context to draw on
    */
    public int draw(int left, int top, int itemWidth, int height,
        boolean selected, Graphics g) {
        TextBlock label = getLabel(itemWidth);

        // needsRedraw is set when LinkList hands out this command; it highlights the item for one
        // draw and is then cleared.
        if (needsRedraw) {
            g.setColor(0xFFC002);
        } else if (dimmed) {
            g.setColor(0x00333333);
        } else {
            g.setColor(0x00990033);
        }

        if (enabled) {
            if (selected || needsRedraw) {
                label.setColor(Fonts.SELECTED);
            } else {
                label.setColor(Fonts.NORMAL);
            }
        } else if (selected || needsRedraw) {
            label.setColor(Fonts.DISABLED_SELECTED);
        } else {
            label.setColor(Fonts.DISABLED);
        }

        if (needsRedraw) {
            needsRedraw = false;
        }

        // Centred bounds start half the first row's width left of the middle; for example,
        // itemWidth 176 and a row 60 wide give x 58. left is ignored.
        if (alignment == Graphics.HCENTER) {
            label.setPadding(Graphics.HCENTER);
            bounds = new Rect((itemWidth / 2) -
                    (label.getRowWidth(0) / 2), top, label.getRowWidth(0),
                    label.getHeight());
            return label.paintLines(itemWidth / 2, top, 0, height, -1, g);
        } else {
            label.setPadding(alignment);
            bounds = new Rect(left, top, label.getRowWidth(0),
                    label.getHeight());

            return label.paintLines(left, top, 0, height, -1, g);
        }
    }
}
