package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Static helpers and shared flags for a MIDlet: initDisplay stores the MIDlet and its Display,
 * which showAlert and showError then use, so it has to run first. Other helpers load images from
 * streams with a byte-buffer fallback, split strings on '!', scale images by nearest neighbour,
 * percent-encode text and replace the first occurrence of a marker.
 */
public class Util {
    /**
     * Set after a stream image load fails once; from then on every loadImage call buffers the
     * whole stream first.
     */
    public static boolean streamFallback = false;
    public static boolean debug = false;
    public static boolean gameCanvasSupported = true;
    public static boolean ready = true;
    public static String text = "";
    public static boolean jsr179Available = false;
    public static boolean verbose = false;
    public static boolean compact = false;
    public static boolean cached = false;
    public static Display display;
    public static MIDlet midlet;
    // the screen under the alerts, shown again when they are dismissed
    private static Displayable screen;

    /**
     * Catching Throwable means linkage errors, as well as ClassNotFoundException, report the class
     * as absent.
     */
    public static boolean classExists(String className) {
        boolean exists = false;

        try {
            Class.forName(className);

            exists = true;
        } catch (Throwable e) {
        }

        return exists;
    }

    public static void showAlert(String title, String message,
        AlertType alertType, int timeout) {
        Alert _alert = new Alert(title, message, null, alertType);
        _alert.setTimeout(timeout);

        // When an alert is already showing, the new one returns to the saved screen rather than to
        // the alert it replaces; otherwise the current screen is saved first.
        if (display.getCurrent() instanceof Alert) {
            display.setCurrent(_alert, screen);
        } else {
            screen = display.getCurrent();
            display.setCurrent(_alert);
        }
    }

    /**
     * Must run before showAlert, which reads display; returns whether the GameCanvas class can be
     * loaded.
     */
    public static boolean initDisplay(MIDlet mid) {
        midlet = mid;
        display = Display.getDisplay(midlet);
        System.out.println("JSR179 availibility:" + jsr179Available);
        gameCanvasSupported = classExists(
                "javax.microedition.lcdui.game.GameCanvas");

        return gameCanvasSupported;
    }

    public static Image loadImage(InputStream inStream) {
        Image image = null;
        byte[] imageByteArr = null;
        ByteArrayOutputStream byteAOpStr;

        // Reads the stream one byte at a time until -1 and decodes the collected bytes; any
        // failure is printed and null is returned.
        if (streamFallback) {
            byteAOpStr = new ByteArrayOutputStream();

            try {
                while (true) {
                    int b = inStream.read();

                    if (b == -1) {
                        break;
                    }

                    byteAOpStr.write(b);
                }

                imageByteArr = byteAOpStr.toByteArray();

                return Image.createImage(imageByteArr, 0, imageByteArr.length);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("CA MERDE... length:" +
                    ((imageByteArr == null) ? 0 : imageByteArr.length));
            }
        } else {
            try {
                image = Image.createImage(inStream);
            } catch (IOException ioe) {
                // This call still returns null; only later calls use the buffered path.
                streamFallback = true;
                System.out.println(
                    "GOT AN EXCEPTION DURING createImage with Stream, falling back to old mode");
            }
        }

        return image;
    }

    /**
     * Splits on '!' keeping empty pieces: "a!!b" gives "a", "", "b", and "a!" gives "a" and "".
     * indexOf returning -1 makes lastIndex 0, which ends the loop after the last piece.
     */
    public static String[] explode(String input) {
        Vector v = new Vector();
        int lastIndex = 0;

        do {
            int nextIndex = input.indexOf('!', lastIndex);
            String newStr = "";

            if (nextIndex != -1) {
                newStr = input.substring(lastIndex, nextIndex);
            } else {
                newStr = input.substring(lastIndex, input.length());
            }

            if (Util.debug) {
                System.out.println("----------Explode:" + newStr);
            }

            lastIndex = nextIndex + 1;
            v.addElement(newStr);
        } while (lastIndex != 0);

        String[] retourStrArr = new String[v.size()];

        for (int i = 0; i < retourStrArr.length; i++) {
            retourStrArr[i] = (String) v.elementAt(i);
        }

        return retourStrArr;
    }

    /**
    * Affiche une erreur dans une fenêtre
    * @param ex l'exception obtenue
    */
    public static void showError(Exception ex) {
        ex.printStackTrace();
        showAlert("ERROR", ex.toString(), AlertType.ALARM, Alert.FOREVER);
    }

    /**
     * Nearest-neighbour scale to width w with the height keeping the aspect ratio: 100x50 at w 40
     * gives h 20, and target column i reads source column i*100/40. With a null g it draws into a
     * new image and returns it; otherwise it draws at x,y and returns null.
     */
    public static Image drawScaled(Graphics g, int x, int y, Image src, int w) {
        int sw = src.getWidth();
        int sh = src.getHeight();
        int h = (src.getHeight() * w) / src.getWidth();
        Image scaled = null;

        // Create the target graphics if necessary
        if (g == null) {
            scaled = Image.createImage(w, h);
            g = scaled.getGraphics();
            x = 0;
            y = 0;
        }

        int[] srcRow = new int[sw]; // One row of source at a time
        int[] dstRow = new int[w];
        int[] mapX = new int[w]; // Xmap
        int lastY = -1;

        // Perv pixel Y index

        // Precalculate x mappings;
        for (int i = 0; i < w; i++) {
            mapX[i] = (i * sw) / w;
        }

        for (int j = 0; j < h; j++) {
            // Calculate offsets and dimensions
            int dstY = j;
            // Upscaling maps several target rows to one source row, so a row is fetched and
            // remapped only when srcY changes.
            int srcY = (j * sh) / h;

            // Get a row of source if new
            if (srcY != lastY) {
                src.getRGB(srcRow, 0, sw, 0, srcY, sw, 1);

                // Generate a row
                lastY = srcY;

                for (int i = 0; i < w; i++) {
                    dstRow[i] = srcRow[mapX[i]];
                }
            }

            // Draw a scanline to the destination
            g.drawRGB(dstRow, 0, w, x, y + dstY, w, 1, true);
        }

        return scaled;
    }

    /**
     * Reserved ASCII characters become % plus lowercase hex, e.g. ' ' gives "%20" and '@' gives
     * "%40"; other ASCII stays as is, and characters above 127 are encoded as their UTF-8 bytes,
     * e.g. 'é' gives "%c3%a9".
     */
    public static String urlEncode(String in) {
        StringBuffer out = new StringBuffer();

        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);

            switch (c) {
            case '%':
            case '=':
            case '+':
            case '#':
            case ':':
                out.append("%" + Integer.toHexString(c));

                break;

            case '&':
                out.append("%" + Integer.toHexString(c));

                break;

            case ' ':
                out.append("%" + Integer.toHexString(c));

                break;

            case '(':
                out.append("%" + Integer.toHexString(c));

                break;

            case ')':
                out.append("%" + Integer.toHexString(c));

                break;

            case '?':
                out.append("%" + Integer.toHexString(c));

                break;

            case '@':
                out.append("%" + Integer.toHexString(c));

                break;

            default:
                if (c < 128) {
                    out.append(c);
                    break;
                }
                try {
                    byte[] utf8 = String.valueOf(c).getBytes("UTF-8");
                    for (int j = 0; j < utf8.length; j++) {
                        out.append("%" + Integer.toHexString(utf8[j] & 0xff));
                    }
                } catch (IOException e) {
                }
            }
        }

        return out.toString();
    }

    /**
     * Replaces only the first occurrence of target with the decimal text of repl; source comes
     * back unchanged if target is absent.
     */
    public static String replaceFirstInt(String source, String target, int repl) {
        int idx = source.indexOf(target);

        if (idx != -1) {
            return source.substring(0, idx) + Integer.toString(repl) +
            source.substring(idx + target.length());
        }

        return source;
    }

    /**
     * Works like replaceFirstInt, using the string form of repl.
     */
    public static String replaceFirst(String source, String target, Decimal repl) {
        int idx = source.indexOf(target);

        if (idx != -1) {
            return source.substring(0, idx) + repl +
            source.substring(idx + target.length());
        }

        return source;
    }
}
