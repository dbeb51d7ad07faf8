package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapMarker
    implements Runnable
{
    public MapMarker(Decimal decimal, Decimal decimal1)
    {
        width2 = 90;
        height2 = 80;
        labelHeight = 15;
        labelOffsetX = 30;
        name = "";
        desc = "";
        phone = null;
        address = "";
        iconUrl = null;
        icon = null;
        extraUrl = null;
        listener = null;
        zoom = 1;
        label3 = null;
        satellite = false;
        iconOffsetX = 0;
        iconOffsetY = 0;
        kind = 0;
        color = 0xff8080;
        textColor = 0xffffff;
        loading = false;
        lon = decimal;
        lat = decimal1;
        updatePixelPosition();
    }

    public int pixelDistance(int i, int j, int k)
    {
        long l = (pixelX - i) / (1 << k);
        long l1 = (pixelY - j) / (1 << k);
        return (int)Decimal.sqrt(new Decimal(l * l + l1 * l1)).longValue();
    }

    public void drawMarker(Graphics canvas, int i, int j, int k, int l, int i1, int j1, int k1)
    {
        if(kind == 2)
            return;
        int l1 = k + i1 / 2 + (pixelX - i) / (1 << k1);
        int i2 = l + j1 / 2 + (pixelY - j) / (1 << k1);
        if(l1 > -width2 && i2 > -height2 && l1 < i1 + k && i2 < j1 + l)
            if(icon == null)
            {
                int i3 = l1 - i1 / 2;
                if(i3 < 0)
                    i3 = -i3;
                int k2 = i2 - j1 / 2;
                if(k2 < 0)
                    k2 = -k2;
                canvas.setColor(color);
                if(kind == 0)
                {
                    canvas.fillRoundRect(l1 + 5, i2 - 25, 12, 12, 9, 9);
                    canvas.setColor(0);
                    canvas.drawRoundRect(l1 + 5, i2 - 25, 12, 12, 9, 9);
                    canvas.setColor(color);
                    canvas.fillTriangle(l1, i2, l1 + 11, i2 - 13, l1 + 6, i2 - 17);
                    canvas.setColor(0);
                    canvas.drawLine(l1, i2, l1 + 11, i2 - 13);
                    canvas.drawLine(l1, i2, l1 + 6, i2 - 17);
                } else
                if(kind == 1)
                {
                    canvas.fillArc(l1 + 10, i2 - 16, 8, 8, 0, 360);
                    canvas.setColor(0);
                    canvas.drawLine(l1, i2, l1 + 10, i2 - 10);
                    canvas.drawArc(l1 + 10, i2 - 16, 7, 7, 0, 360);
                } else
                if(kind == 3)
                {
                    canvas.fillTriangle(l1 - 5, i2, l1, i2 - 5, l1, i2 + 5);
                    canvas.fillTriangle(l1 + 5, i2, l1, i2 - 5, l1, i2 + 5);
                    canvas.setColor(0);
                    canvas.drawLine(l1 - 5, i2, l1, i2 - 5);
                    canvas.drawLine(l1, i2 - 5, l1 + 5, i2);
                    canvas.drawLine(l1 + 5, i2, l1, i2 + 5);
                    canvas.drawLine(l1, i2 + 5, l1 - 5, i2);
                } else
                if(kind == 4)
                {
                    canvas.fillArc(l1 - 5, i2 - 5, 10, 10, 0, 360);
                    canvas.setColor(0);
                    canvas.drawArc(l1 - 5, i2 - 5, 10, 10, 0, 360);
                }
            } else
            if(kind != 5)
            {
                canvas.setColor(textColor);
                canvas.fillRoundRect((l1 - icon.getWidth() / 2) - 2, (i2 - 10) - (icon.getHeight() + 2), icon.getWidth() + 4, icon.getHeight() + 4, 6, 6);
                canvas.fillTriangle(l1, i2, l1 + 11, i2 - 13, l1 + 6, i2 - 17);
                canvas.drawImage(icon, l1 - icon.getWidth() / 2, i2 - 10, 36);
            } else
            {
                canvas.drawImage(icon, l1 + iconOffsetX, i2 + iconOffsetY, 36);
            }
        // icon not loaded yet: fetch it in the background
        if(icon == null && iconUrl != null && !loading)
        {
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
        return loadingCount++;
    }

    public static synchronized int endDownload()
    {
        return loadingCount--;
    }

    // Replaces a few HTML entities; unknown entities are dropped.
    public static String decodeEntities(String s)
    {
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
                    stringbuffer.append(s.substring(j));
                    break;
                }
                String s1 = s.substring(j, k);
                String s2 = "";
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
        if(s.indexOf('<') == -1)
            return decodeEntities(s);
        boolean flag = true;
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

    public void drawBubble(Graphics canvas, int i, int j, int k, int l, int i1, int j1, int k1)
    {
        int l1 = k + i1 / 2 + (pixelX - i) / (1 << k1);
        int i2 = l + j1 / 2 + (pixelY - j) / (1 << k1);
        int i3 = l1 - i1 / 2;
        if(i3 < 0)
            i3 = -i3;
        int j3 = i2 - j1 / 2;
        if(j3 < 0)
            j3 = -j3;
        int k3 = 0xff8080;
        canvas.setColor(k3);
        k3 = 0xffffff;
        canvas.setColor(k3);
        int l3 = labelHeight;
        // nothing to show: draw the marker highlighted in red instead
        if(desc.equals("") && address.equals("") && name.equals(""))
        {
            if(icon != null)
            {
                labelHeight = icon.getHeight();
                int j4 = textColor;
                textColor = 0xff0000;
                drawMarker(canvas, i, j, k, l, i1, j1, k1);
                textColor = j4;
            } else
            {
                int j2 = color;
                color = 0xff0000;
                drawMarker(canvas, i, j, k, l, i1, j1, k1);
                color = j2;
            }
            return;
        }
        canvas.fillRoundRect(l1 - labelOffsetX, i2 - (height2 + labelHeight), width2, height2, 10, 10);
        canvas.fillTriangle(l1 + 8, i2 - 8, l1 + 10, i2 - labelHeight, l1 + 15, i2 - labelHeight);
        int i4 = 0;
        canvas.setColor(i4);
        canvas.drawRoundRect(l1 - labelOffsetX, i2 - (height2 + labelHeight), width2, height2, 10, 10);
        canvas.drawLine(l1 + 8, i2 - 8, l1 + 10, i2 - labelHeight);
        canvas.drawLine(l1 + 8, i2 - 8, l1 + 15, i2 - labelHeight);
        i4 = l1 - labelOffsetX + 4;
        int k4 = (i2 - (labelHeight + height2)) + 2;
        int l4 = (width2 - 2) / 5;
        Font font = canvas.getFont();
        String s1 = stripHtml(desc);
        String s2 = stripHtml(address);
        for(String s = (new StringBuffer()).append(name).append("\n").append(s1).append("\n").append(s2).toString(); s.length() > 0;)
        {
            int k2 = 0;
            s = s.trim();
            char c = '\0';
            k2 = s.indexOf('\n');
            if(k2 == -1)
                k2 = s.length();
            int i5;
            // line too wide: break it at the last space, dash or dot that fits
            if(font.substringWidth(s, 0, k2) > width2)
            {
                for(i5 = 0; i5 + 1 < s.length() && font.substringWidth(s, 0, i5 + 1) < width2; i5++);
                k2 = i5 - 1;
                do
                    c = s.charAt(i5--);
                while(c != '\n' && c != ' ' && c != '-' && c != '.' && i5 > 0);
                if(i5 != 0)
                    k2 = i5 + 1;
            }
            canvas.drawString(s.substring(0, k2), i4, k4, 20);
            s = s.substring(k2);
            k4 += 14;
            if(k4 + 8 >= i2 - labelHeight)
                break;
        }

        canvas.setColor(0xffffff);
        canvas.drawLine(l1 + 10, i2 - labelHeight, l1 + 15, i2 - labelHeight);
        labelHeight = l3;
    }

    private static int loadingCount = 0;
    private boolean loading;
    public Decimal lon;
    public Decimal lat;
    public int pixelX;
    public int pixelY;
    public int width2;
    public int height2;
    public int labelHeight;
    public int labelOffsetX;
    public String name;
    public String desc;
    public String phone;
    public String address;
    public String iconUrl;
    public Image icon;
    public String extraUrl;
    public MarkerListener listener;
    public int zoom;
    public String label3;
    public boolean satellite;
    public int iconOffsetX;
    public int iconOffsetY;
    public int kind;
    public int color;
    public int textColor;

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
                    if(icon.getWidth() > 40)
                        icon = Util.drawScaled(null, 0, 0, icon, 40);
                    if(listener != null)
                        listener.onItemSelected(this);
                }
                endDownload();
                httpconnection.close();
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            endDownload();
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
        return (new StringBuffer()).append("name:").append(name).append("!lon:").append(lon.toString()).append("!lat:").append(lat.toString()).append("!desc:").append(desc).append("!adr:").append(address).append("!phone:").append(phone).append("!zoom:").append(zoom).append("!sat:").append(satellite).toString();
    }

    public MapMarker copyAt(Decimal decimal, Decimal decimal1)
    {
        MapMarker mapmarker = new MapMarker(decimal, decimal1);
        mapmarker.color = color;
        mapmarker.textColor = textColor;
        mapmarker.kind = kind;
        return mapmarker;
    }
}
