/*
 * Places a map point given as longitude and latitude, caches its world pixel position, and paints
 * it on a Graphics view where world pixels shrink by a power of two per zoom level. drawMarker
 * draws either a small vector shape chosen by kind or a downloaded icon, and the first draw that
 * has an iconUrl but no icon starts run on a new thread to fetch it. A class-wide counter makes
 * each download wait while three are already running. drawBubble draws a speech bubble holding the
 * name, description and address, the last two stripped of HTML tags and a few entities.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapMarker
    implements Runnable
{
    public MapMarker(Decimal longitude, Decimal latitude)
    {
        bubbleWidth = 90;
        bubbleHeight = 80;
        labelHeight = 15;
        labelOffsetX = 30;
        name = "";
        desc = "";
        phone = null;
        address = "";
        iconUrl = null;
        icon = null;
        photoUrl = null;
        listener = null;
        zoom = 1;
        label3 = null;
        satellite = false;
        iconOffsetX = 0;
        iconOffsetY = 0;
        kind = 0;
        color = 0xff8080;
        iconBackColor = 0xffffff;
        loading = false;
        lon = longitude;
        lat = latitude;
        // pixelX and pixelY are cached here and are only recomputed by updatePixelPosition, so
        // that call is needed again after lon or lat change.
        updatePixelPosition();
    }

    public int pixelDistance(int x, int y, int zoomLevel)
    {
        // Converts the world-pixel offset to screen pixels at this zoom, e.g. 300 pixels apart at
        // zoomLevel 1 gives 150, before taking the Euclidean length.
        long dx = (pixelX - x) / (1 << zoomLevel);
        long dy = (pixelY - y) / (1 << zoomLevel);
        return (int)Decimal.sqrt(new Decimal(dx * dx + dy * dy)).longValue();
    }

    public void drawMarker(Graphics g, int centerX, int centerY, int offsetX, int offsetY, int viewWidth, int viewHeight, int zoomLevel)
    {
        // Kind 2 markers are never drawn, and their icons are never fetched because the method
        // returns before the download check.
        if(kind == 2)
            return;
        // Screen position, e.g. viewWidth 240, offsetX 0, pixelX - centerX = 400, zoomLevel 2
        // gives 120 + 100 = 220.
        int x = offsetX + viewWidth / 2 + (pixelX - centerX) / (1 << zoomLevel);
        int y = offsetY + viewHeight / 2 + (pixelY - centerY) / (1 << zoomLevel);
        // The left and top limits are widened by the bubble size so markers whose bubble still
        // reaches into the view are painted.
        if(x > -bubbleWidth && y > -bubbleHeight && x < viewWidth + offsetX && y < viewHeight + offsetY)
            if(icon == null)
            {
                g.setColor(color);
                // Kind 0 is a round head on a slanted pin, 1 a small ball on a stick, 3 a diamond,
                // 4 a circle centred on the point; other kinds draw nothing.
                if(kind == 0)
                {
                    g.fillRoundRect(x + 5, y - 25, 12, 12, 9, 9);
                    g.setColor(0);
                    g.drawRoundRect(x + 5, y - 25, 12, 12, 9, 9);
                    g.setColor(color);
                    g.fillTriangle(x, y, x + 11, y - 13, x + 6, y - 17);
                    g.setColor(0);
                    g.drawLine(x, y, x + 11, y - 13);
                    g.drawLine(x, y, x + 6, y - 17);
                } else
                if(kind == 1)
                {
                    g.fillArc(x + 10, y - 16, 8, 8, 0, 360);
                    g.setColor(0);
                    g.drawLine(x, y, x + 10, y - 10);
                    g.drawArc(x + 10, y - 16, 7, 7, 0, 360);
                } else
                if(kind == 3)
                {
                    g.fillTriangle(x - 5, y, x, y - 5, x, y + 5);
                    g.fillTriangle(x + 5, y, x, y - 5, x, y + 5);
                    g.setColor(0);
                    g.drawLine(x - 5, y, x, y - 5);
                    g.drawLine(x, y - 5, x + 5, y);
                    g.drawLine(x + 5, y, x, y + 5);
                    g.drawLine(x, y + 5, x - 5, y);
                } else
                if(kind == 4)
                {
                    g.fillArc(x - 5, y - 5, 10, 10, 0, 360);
                    g.setColor(0);
                    g.drawArc(x - 5, y - 5, 10, 10, 0, 360);
                }
            } else
            if(kind != 5)
            {
                g.setColor(iconBackColor);
                // The icon sits centred above the point, 10 pixels up, on a background box 2
                // pixels larger on each side, with the pin tail below it.
                g.fillRoundRect((x - icon.getWidth() / 2) - 2, (y - 10) - (icon.getHeight() + 2), icon.getWidth() + 4, icon.getHeight() + 4, 6, 6);
                g.fillTriangle(x, y, x + 11, y - 13, x + 6, y - 17);
                g.drawImage(icon, x - icon.getWidth() / 2, y - 10, Graphics.BOTTOM | Graphics.LEFT);
            } else
            {
                // Kind 5 draws the bare icon with its bottom-left corner moved by iconOffsetX and
                // iconOffsetY.
                g.drawImage(icon, x + iconOffsetX, y + iconOffsetY, Graphics.BOTTOM | Graphics.LEFT);
            }
        // icon not loaded yet: fetch it in the background
        if(icon == null && iconUrl != null && !loading)
        {
            // Set before the thread starts so repaints that happen during the download do not
            // start more threads.
            loading = true;
            (new Thread(this)).start();
        }
    }

    public void setListener(MarkerListener listener)
    {
        this.listener = listener;
    }

    public synchronized int getLoadingCount()
    {
        return loadingCount;
    }

    public static synchronized int beginDownload()
    {
        // Returns the count before incrementing, so a result of 0, 1 or 2 means the caller is one
        // of at most three downloads.
        return loadingCount++;
    }

    public static synchronized int endDownload()
    {
        return loadingCount--;
    }

    // Replaces a few HTML entities; unknown entities are dropped.
    public static String decodeEntities(String s)
    {
        // Strings with no ampersand are returned unchanged without copying.
        if(s.indexOf('&') == -1)
            return s;
        StringBuffer stringbuffer = new StringBuffer();
        int i = 0;
        int j;
        do
        {
            j = s.indexOf('&', i);
            if(j == -1)
            {
                stringbuffer.append(s.substring(i));
            } else
            {
                stringbuffer.append(s.substring(i, j));
                int k = s.indexOf(';', j);
                if(k == -1)
                {
                    // An ampersand with no later semicolon is copied through literally with the
                    // rest of the string.
                    stringbuffer.append(s.substring(j));
                    break;
                }
                String s1 = s.substring(j, k);
                String s2 = "";
                // Matching is by prefix, so "&lt;" gives "<"; anything unmatched, such as "&amp;",
                // leaves s2 empty and vanishes.
                if(s1.startsWith("&#39"))
                    s2 = "'";
                if(s1.startsWith("&lt"))
                    s2 = "<";
                if(s1.startsWith("&quot"))
                    s2 = "\"";
                if(s1.startsWith("&gt"))
                    s2 = ">";
                if(s1.startsWith("&hellip"))
                    s2 = "...";
                stringbuffer.append(s2);
                i = k + 1;
            }
        } while(j != -1);
        return stringbuffer.toString();
    }

    public static String stripHtml(String s)
    {
        if(s == null)
            return null;
        StringBuffer stringbuffer = new StringBuffer();
        // Text without tags only needs entity decoding.
        if(s.indexOf('<') == -1)
            return decodeEntities(s);
        boolean flag = true;
        // Drops every character from a '<' through the next '>', e.g. "<b>Hi</b> &gt; x" becomes
        // "Hi > x" after decoding.
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if(c == '<')
                flag = false;
            else
            if(c == '>')
                flag = true;
            else
            if(flag)
                stringbuffer.append(c);
        }

        return decodeEntities(stringbuffer.toString());
    }

    public void drawBubble(Graphics g, int centerX, int centerY, int offsetX, int offsetY, int viewWidth, int viewHeight, int zoomLevel)
    {
        int x = offsetX + viewWidth / 2 + (pixelX - centerX) / (1 << zoomLevel);
        int y = offsetY + viewHeight / 2 + (pixelY - centerY) / (1 << zoomLevel);
        g.setColor(0xff8080);
        g.setColor(0xffffff);
        int savedLabelHeight = labelHeight;
        // nothing to show: draw the marker highlighted in red instead
        if(desc.equals("") && address.equals("") && name.equals(""))
        {
            if(icon != null)
            {
                labelHeight = icon.getHeight();
                int savedTextColor = iconBackColor;
                iconBackColor = 0xff0000;
                drawMarker(g, centerX, centerY, offsetX, offsetY, viewWidth, viewHeight, zoomLevel);
                iconBackColor = savedTextColor;
            } else
            {
                int savedColor = color;
                color = 0xff0000;
                drawMarker(g, centerX, centerY, offsetX, offsetY, viewWidth, viewHeight, zoomLevel);
                color = savedColor;
            }
            return;
        }
        // The bubble sits labelOffsetX pixels left of the point and ends labelHeight pixels above
        // it, leaving room for the tail triangle.
        g.fillRoundRect(x - labelOffsetX, y - (bubbleHeight + labelHeight), bubbleWidth, bubbleHeight, 10, 10);
        g.fillTriangle(x + 8, y - 8, x + 10, y - labelHeight, x + 15, y - labelHeight);
        g.setColor(0);
        g.drawRoundRect(x - labelOffsetX, y - (bubbleHeight + labelHeight), bubbleWidth, bubbleHeight, 10, 10);
        g.drawLine(x + 8, y - 8, x + 10, y - labelHeight);
        g.drawLine(x + 8, y - 8, x + 15, y - labelHeight);
        int textX = x - labelOffsetX + 4;
        int textY = (y - (labelHeight + bubbleHeight)) + 2;
        Font font = g.getFont();
        String descText = stripHtml(desc);
        String addressText = stripHtml(address);
        // Name, description and address become three newline-separated lines; each pass draws one
        // screen line and removes it from s.
        for(String s = (new StringBuffer()).append(name).append("\n").append(descText).append("\n").append(addressText).toString(); s.length() > 0;)
        {
            int lineEnd = 0;
            s = s.trim();
            char c = '\0';
            lineEnd = s.indexOf('\n');
            if(lineEnd == -1)
                lineEnd = s.length();
            int fitEnd;
            // line too wide: break it at the last space, dash or dot that fits
            if(font.substringWidth(s, 0, lineEnd) > bubbleWidth)
            {
                // fitEnd grows while the prefix of length fitEnd + 1 is narrower than the bubble,
                // so fitEnd ends as the longest fitting prefix length or one less than the length
                // of s.
                for(fitEnd = 0; fitEnd + 1 < s.length() && font.substringWidth(s, 0, fitEnd + 1) < bubbleWidth; fitEnd++);
                // Fallback when no break character is found: cut hard just before the fitting
                // width.
                lineEnd = fitEnd - 1;
                do
                    c = s.charAt(fitEnd--);
                while(c != '\n' && c != ' ' && c != '-' && c != '.' && fitEnd > 0);
                // A break character at index p leaves fitEnd at p - 1, so the line ends before it
                // and the next pass starts with it, where trim removes a leading space.
                if(fitEnd != 0)
                    lineEnd = fitEnd + 1;
            }
            g.drawString(s.substring(0, lineEnd), textX, textY, Graphics.TOP | Graphics.LEFT);
            s = s.substring(lineEnd);
            // Lines are 14 pixels apart, and drawing stops once the next line would reach the tail
            // area.
            textY += 14;
            if(textY + 8 >= y - labelHeight)
                break;
        }

        g.setColor(0xffffff);
        // Paints over the bubble's bottom border between the tail's two edges so the tail joins
        // the bubble.
        g.drawLine(x + 10, y - labelHeight, x + 15, y - labelHeight);
        labelHeight = savedLabelHeight;
    }

    /**
     * Shared by every marker; changed only through the synchronized beginDownload and endDownload.
     */
    private static int loadingCount = 0;
    private boolean loading;
    public Decimal lon;
    public Decimal lat;
    public int pixelX;
    public int pixelY;
    public int bubbleWidth;
    public int bubbleHeight;
    public int labelHeight;
    public int labelOffsetX;
    public String name;
    public String desc;
    public String phone;
    public String address;
    public String iconUrl;
    public Image icon;
    public String photoUrl;
    public MarkerListener listener;
    public int zoom;
    public String label3;
    public boolean satellite;
    public int iconOffsetX;
    public int iconOffsetY;
    /**
     * Selects the shape drawn in drawMarker: 0 to 4 pick a vector shape when there is no icon, 2
     * hides the marker, 5 draws the icon bare.
     */
    public int kind;
    public int color;
    public int iconBackColor;

    public void run()
    {
        loading = true;
        HttpConnection httpconnection = null;
        try
        {
            if(iconUrl != null && icon == null)
            {
                // wait while more than two downloads are running
                for(; beginDownload() > 2; Thread.sleep(500L))
                    endDownload();
                httpconnection = (HttpConnection)Connector.open(iconUrl);
                if(httpconnection.getResponseCode() != 200)
                    iconUrl = null;
                else
                {
                    icon = Util.loadImage(httpconnection.openInputStream());
                    // Icons wider than 40 pixels are passed to Util.drawScaled with 40 before use.
                    if(icon.getWidth() > 40)
                        icon = Util.drawScaled(null, 0, 0, icon, 40);
                    if(listener != null)
                        listener.onIconLoaded(this);
                }
                endDownload();
                httpconnection.close();
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            endDownload();
            // Clearing iconUrl on any failure stops drawMarker from starting another download for
            // this marker.
            iconUrl = null;
            try
            {
                if(httpconnection != null)
                    httpconnection.close();
            }
            catch(Exception exception1) { }
        }
        loading = false;
    }

    public boolean updatePixelPosition()
    {
        pixelX = MapCanvas.lonToX(lon);
        pixelY = MapCanvas.latToY(lat);
        return true;
    }

    public String describe()
    {
        // Builds one string of key:value pairs separated by '!', e.g. it starts "name:" followed
        // by the name and then "!lon:".
        return (new StringBuffer()).append("name:").append(name).append("!lon:").append(lon.toString()).append("!lat:").append(lat.toString()).append("!desc:").append(desc).append("!adr:").append(address).append("!phone:").append(phone).append("!zoom:").append(zoom).append("!sat:").append(satellite).toString();
    }

    public MapMarker copyAt(Decimal longitude, Decimal latitude)
    {
        // Only the look is carried over; name, description, icon and the other fields keep
        // constructor defaults.
        MapMarker mapmarker = new MapMarker(longitude, latitude);
        mapmarker.color = color;
        mapmarker.iconBackColor = iconBackColor;
        mapmarker.kind = kind;
        return mapmarker;
    }
}
