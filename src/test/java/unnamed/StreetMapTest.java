/*
 * Tests the street map and its helpers. It covers opening a venue's map after a consent dialog,
 * loading tiles, and the keys for panning, zoom, satellite and source. It also covers Mercator
 * pixel conversion on Decimal values, KML and GPX parsing into markers and line points, marker
 * bubble and distance text, and an alert over an alert. Map keys go through the display's serial
 * event thread so they do not race the painting, and TextRecorder captures drawn strings in place
 * of a real Graphics.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class StreetMapTest {
    /**
     * From a venue page: menu, two steps down, fire.
     */
    static void openStreetMap() {
        Guide.key(-6); // Menu
        Guide.key(-2);
        Guide.key(-2);
        Guide.key(-5); // Street Map: asks for consent
    }

    /** A key press on the map, on the phone's event thread as its paints. */
    static void press(MapCanvas map, int keyCode) throws InterruptedException {
        // callSerially runs the press on the event thread; the one-element array lets the lambda
        // signal completion to waitFor.
        boolean[] done = {false};
        Display.getDisplay(Guide.app).callSerially(() -> { map.keyPressed(keyCode); done[0] = true; });
        Guide.waitFor(() -> done[0]);
    }

    /** The tile under the map's centre, of these flags (source * 2 + satellite), has come from the stand-in. */
    static boolean centreTileLoaded(MapCanvas map, int flags) {
        // z is the pixel scale at this zoom. The centre is divided by it and rounded down to a
        // multiple of the tile size. With size 256 and zoom 2, centerX 10000 gives 2500, then 9
        // tiles, then 2304.
        int size = MapCanvas.tileSize, z = 1 << map.zoom;
        MapTile tile = MapTile.loadTile(map.centerX / z / size * size, map.centerY / z / size * size, map.zoom, flags, size, false);
        // A tile counts as loaded only when it exists and holds a nonzero byte count.
        return tile != null && tile.bytes > 0;
    }

    @Test
    public void streetMapOfAVenueShowsStandInTilesAndBackReturns() throws Exception {
        Guide.start();
        Guide.command(40); // main menu
        Guide.key(-5); // Restaurants
        Guide.key(-5); // All Categories
        Guide.key(-5); // the first venue
        String venue = Guide.top();
        openStreetMap();
        Guide.key(-7); // No
        assertEquals(venue, Guide.top());
        assertSame(Guide.app.mainCanvas, Guide.current());

        openStreetMap();
        Guide.key(-6); // Yes
        Guide.waitFor(() -> Guide.current() instanceof MapCanvas);
        MapCanvas map = (MapCanvas) Guide.current();
        assertEquals(venue, "Venue: " + map.selected.name);
        // Flags 0: first source, no satellite.
        Guide.waitFor(() -> centreTileLoaded(map, 0)); // Google map tiles
        assertTrue(centreTileLoaded(map, 0));
        int x = map.centerX;
        press(map, -4); // right
        assertNotEquals(x, map.centerX);
        press(map, Canvas.KEY_NUM1); // zoom out
        assertEquals(2, map.zoom);
        press(map, Canvas.KEY_NUM5); // satellite
        press(map, Canvas.KEY_NUM0); // next source: MSN
        // Flags 2 + 1: second source, satellite on.
        Guide.waitFor(() -> centreTileLoaded(map, 2 + 1));
        assertTrue(centreTileLoaded(map, 2 + 1));

        // Back on the map returns to the same venue page on the main canvas.
        press(map, -7); // Back
        assertEquals(venue, Guide.top());
        Guide.waitFor(() -> Guide.current() == Guide.app.mainCanvas);
        assertSame(Guide.app.mainCanvas, Guide.current());
    }

    @Test
    public void mapCoordinatesOfLondon() {
        int x = MapCanvas.lonToX(Decimal.parse("-0.1278", 10));
        int y = MapCanvas.latToY(Decimal.parse("51.5074", 10));
        // Worked through: 0.1278 / 180 of 2^24 is about 11912 pixels, so 16777216 - 11912 =
        // 16765304; a delta of 1 allows for rounding.
        assertEquals(16765304, x, 1); // (lon + 180) / 180 * 2^24
        assertEquals(11157705, y, 1); // (1 - ln(tan(pi/4 + lat/2)) / pi) * 2^24
        // The inverse conversions must round-trip to within 1e-5 degrees.
        assertEquals(-0.1278, Double.parseDouble(MapCanvas.pixelToLon(x).toString()), 1e-5);
        assertEquals(51.5074, Double.parseDouble(MapCanvas.pixelToLat(y).toString()), 1e-5);
    }

    @Test
    public void decimalsKeepTheirDigits() {
        // A long input keeps at least ten decimals through parse and toString.
        assertEquals(51.5073509512, Double.parseDouble(Decimal.parse("51.50735095123456789012", 10).toString()), 1e-9);
        Decimal degrees = Decimal.parse("51.507350951234567", 10);
        String deg = degrees.toString();
        // toRadians must leave its argument unchanged, which the string comparison before and
        // after checks.
        Decimal.toRadians(degrees);
        assertEquals("3.141592653589793238", Decimal.PI.toString());
        assertEquals(deg, degrees.toString());
    }

    /**
     * Feeds the XML as UTF-8 bytes to handleStream and returns the filled track.
     */
    static Track parse(String xml) throws Exception {
        Track track = new Track(null, "");
        track.handleStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        return track;
    }

    /**
     * Turns alternating longitude and latitude strings into interleaved x, y pixels, the layout of
     * linePoints.
     */
    static int[] xy(String... lonLat) {
        int[] points = new int[lonLat.length];
        for (int i = 0; i < points.length; i += 2) {
            points[i] = MapCanvas.lonToX(Decimal.parse(lonLat[i], 10));
            points[i + 1] = MapCanvas.latToY(Decimal.parse(lonLat[i + 1], 10));
        }
        return points;
    }

    @Test
    public void kmlPlacemarkAndLineAreRead() throws Exception {
        Track track = parse("<kml><Document><name>Walk</name>"
                + "<Placemark><name>Cafe</name><photoURL>http://p/1.jpg</photoURL><lat>51.5</lat><lng>-0.12</lng></Placemark>"
                + "<Placemark><name>Route</name><LineString><coordinates>-0.1278,51.5074,0 -0.1,51.5,0</coordinates></LineString></Placemark>"
                + "</Document></kml>");
        // Only the placemark with lat and lng becomes a point; the LineString's lon,lat,alt
        // triples go to linePoints instead.
        assertEquals(1, track.points.size());
        assertEquals("http://p/1.jpg", ((MapMarker) track.points.elementAt(0)).photoUrl);
        assertArrayEquals(xy("-0.1278", "51.5074", "-0.1", "51.5"), track.linePoints);
    }

    @Test
    public void gpxTrackKeepsAllSegmentsInXYOrder() throws Exception {
        Track track = parse("<gpx><trk><name>Run</name>"
                + "<trkseg><trkpt lat=\"51.5074\" lon=\"-0.1278\"/><trkpt lat=\"51.5\" lon=\"-0.1\"/></trkseg>"
                + "<trkseg><trkpt lat=\"51.49\" lon=\"-0.09\"/></trkseg></trk></gpx>");
        // Points of both segments are joined into one array, with x before y for each point.
        assertArrayEquals(xy("-0.1278", "51.5074", "-0.1", "51.5", "-0.09", "51.49"), track.linePoints);
    }

    /** Records the text drawn; draws nothing. */
    static class TextRecorder extends Graphics {
        final List<String> texts = new ArrayList<>();
        public void drawString(String s, int x, int y, int anchor) { texts.add(s); }
        public Font getFont() { return Font.getDefaultFont(); }
        public void setColor(int rgb) {}
        public void drawLine(int x1, int y1, int x2, int y2) {}
        public void drawArc(int x, int y, int w, int h, int s, int a) {}
        public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {}
        public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {}
        public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) {}
    }

    @Test
    public void bubbleTextStaysTheSameOnRepaint() throws Exception {
        Guide.start();
        MapMarker marker = new MapMarker(Decimal.parse("-0.1278", 10), Decimal.parse("51.5074", 10));
        marker.desc = "Fish &lt;and&gt; chips";
        TextRecorder first = new TextRecorder(), second = new TextRecorder();
        // The escaped entities in desc must show as angle brackets, and a second draw must give
        // identical strings.
        marker.drawBubble(first, marker.pixelX, marker.pixelY, 0, 0, 240, 320, 0);
        marker.drawBubble(second, marker.pixelX, marker.pixelY, 0, 0, 240, 320, 0);
        assertTrue(String.join("", first.texts).contains("<and>"));
        assertEquals(first.texts, second.texts);
    }

    @Test
    public void distanceToAFarTargetAtCloseZoom() throws Exception {
        Guide.start();
        MapCanvas map = new MapCanvas();
        map.zoom = 0;
        map.target = new MapMarker(Decimal.ZERO, Decimal.ZERO);
        map.target.pixelX = map.centerX + 50000;
        map.target.pixelY = map.centerY + 50000;
        TextRecorder g = new TextRecorder();
        map.drawTarget(g);
        int meters = map.scaleMeters(70711); // 50000 * sqrt(2)
        assertEquals("Dist:" + meters / 1000 + "." + meters / 100 % 10 + " km", g.texts.get(0));
    }

    @Test
    public void alertOverAlertReturnsToTheScreenUnder() throws Exception {
        Guide.start();
        Displayable under = Guide.current();
        Util.showAlert("Importing", "first", AlertType.ERROR, Alert.FOREVER);
        Guide.waitFor(() -> Guide.current() instanceof Alert);
        Util.showAlert("Error", "second", AlertType.ERROR, Alert.FOREVER);
        Alert second = (Alert) Guide.current();
        assertEquals("second", second.getString());
        // The listener getter is not public, so reflection fetches it to fire the dismiss command
        // the way a user would.
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        ((CommandListener) listener.invoke(second)).commandAction(Alert.DISMISS_COMMAND, second); // Done
        Guide.waitFor(() -> Guide.current() != second);
        assertSame(under, Guide.current());
    }
}
