package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StreetMapTest {
    static void openStreetMap() {
        Guide.key(-6); // Menu
        Guide.key(-2);
        Guide.key(-2);
        Guide.key(-5); // Street Map: asks for consent
    }

    /** A key press on the map, on the phone's event thread as its paints. */
    static void press(MapCanvas map, int keyCode) throws InterruptedException {
        boolean[] done = {false};
        Display.getDisplay(Guide.app).callSerially(() -> { map.keyPressed(keyCode); done[0] = true; });
        Guide.waitFor(() -> done[0]);
    }

    /** The tile under the map's centre, of these flags (source * 2 + satellite), has come from the stand-in. */
    static boolean centreTileLoaded(MapCanvas map, int flags) {
        int size = MapCanvas.tileSize, z = 1 << map.zoom;
        SyncLog tile = SyncLog.loadTile(map.centerX / z / size * size, map.centerY / z / size * size, map.zoom, flags, size, false);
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
        Guide.waitFor(() -> centreTileLoaded(map, 0)); // Google map tiles
        assertTrue(centreTileLoaded(map, 0));
        int x = map.centerX;
        press(map, -4); // right
        assertNotEquals(x, map.centerX);
        press(map, Canvas.KEY_NUM1); // zoom out
        assertEquals(2, map.zoom);
        press(map, Canvas.KEY_NUM5); // satellite
        press(map, Canvas.KEY_NUM0); // next source: MSN
        Guide.waitFor(() -> centreTileLoaded(map, 2 + 1));
        assertTrue(centreTileLoaded(map, 2 + 1));

        press(map, -7); // Back
        assertEquals(venue, Guide.top());
        Guide.waitFor(() -> Guide.current() == Guide.app.mainCanvas);
        assertSame(Guide.app.mainCanvas, Guide.current());
    }

    @Test
    public void mapCoordinatesOfLondon() {
        int x = MapCanvas.lonToX(Decimal.parse("-0.1278", 10));
        int y = MapCanvas.latToY(Decimal.parse("51.5074", 10));
        assertEquals(16765304, x, 1); // (lon + 180) / 180 * 2^24
        assertEquals(11157705, y, 1); // (1 - ln(tan(pi/4 + lat/2)) / pi) * 2^24
        assertEquals(-0.1278, Double.parseDouble(MapCanvas.pixelToLon(x).toString()), 1e-5);
        assertEquals(51.5074, Double.parseDouble(MapCanvas.pixelToLat(y).toString()), 1e-5);
    }
}
