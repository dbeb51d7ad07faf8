/*
 * Shows a scrollable tiled map centred on an origin point: layoutContent turns that point into
 * scroll offsets and content size, paintContent draws the map at those offsets, and arrow keys
 * become direction codes on the command.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MetroMapView extends ScrollPanel {
    public TiledImage map;
    public Rect origin;

    public MetroMapView(int x, int y, TiledImage map) {
        super(null, -1);
        this.map = map;

        // A zero x takes the origin from the map's bounds and ignores y.
        if (x == 0) {
            origin = map.getBounds();
        } else {
            origin = new Rect(x, y);
        }
    }

    public void layoutContent() {
        if (map != null) {
            // The offsets put the origin at the viewport centre, e.g. width 240 and origin.x 500
            // give scrollX 120 - 500 = -380.
            scrollX = (width / 2) - origin.x;
            scrollPos = (height / 2) - origin.y;
            contentWidth = map.computeWidth();
            contentHeight = map.computeHeight();
        }
    }

    public int measureContent(int maxWidth) {
        if (map != null) {
            return map.computeWidth();
        } else {
            return super.measureContent(maxWidth);
        }
    }

    public void paintContent(Graphics gfx) {
        map.translate(scrollX, scrollPos);
        map.paint(width, height, gfx);
    }

    /**
     * Tags the command with 1 for up, 2 for left, 3 for right and 4 for down; other keys and a
     * null command pass through unchanged.
     */
    public Command2 adjustAction(Command2 cmd, int keyCode) {
        if (cmd != null) {
            switch (keyCode) {
            default:
                break;

            case Canvas.LEFT:
                cmd.direction = 2;

                break;

            case Canvas.RIGHT:
                cmd.direction = 3;

                break;

            case Canvas.UP:
                cmd.direction = 1;

                break;

            case Canvas.DOWN:
                cmd.direction = 4;

                break;
            }
        }

        return cmd;
    }

    public String getTitle() {
        return "MetroMap";
    }

    public boolean canScrollDown() {
        return false;
    }

    public boolean canScrollUp() {
        return false;
    }
}
