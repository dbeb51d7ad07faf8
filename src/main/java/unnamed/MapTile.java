/*
 * Each MapTile is one map image identified by position, zoom, flags and size; the static part is a
 * shared cache and download queue. loadTile returns the cached tile or queues a new one, and a
 * single worker thread started by init takes the newest queued tile, downloads it and tells the
 * attached MapSurface. Loaded tiles are kept in least-recently-used order and the oldest are
 * dropped beyond 48; the shared state is guarded by the queue's monitor.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 A map tile and the tile cache: tiles are downloaded one at a time by a
 worker thread; the map server address is the system property townpal.maps.url.
 */
public class MapTile
{
    /**
     * Read once when the class loads; an absent or empty townpal.maps.url property falls back to a
     * fixed local address.
     */
    public static final String MAPS_URL = mapsUrl();
    private static final int MAX_TILES = 48;
    private static final String[] SOURCES = {"google", "msn", "ask", "yahoo"};

    public static boolean highRes = true;
    public static boolean networkDisabled = false;
    public static TileSource tileSource = null;
    /**
     * Sum of the downloaded byte sizes of the tiles in loaded; raised in download and lowered on
     * eviction or by clearCache.
     */
    public static int cacheBytes = 0;

    private static MapSurface surface = null;
    private static Hashtable tiles = new Hashtable();
    private static Vector queue = new Vector();
    private static Vector loaded = new Vector();
    /**
     * The tile the worker is downloading, counted by queuedCount while it is off the queue.
     */
    private static MapTile loading = null;
    private static Thread worker = null;
    /**
     * One blank image shared by all failed tiles; reset recognises failures by comparing with it.
     */
    private static Image notAvailable = null;
    private static int lastId = 0;

    public int x, y, zoom, flags, size;
    public String key;
    public Image image = null;
    // 0 known, 1 drawn scaled as a stand-in, 2 waiting or loading, 3 loaded, 4 not available
    public int state = 0;
    public int id;
    public String debugTag;
    public String debugText = null;
    public int bytes = 0;

    public MapTile(int x, int y, int zoom, int flags, int size)
    {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.flags = flags;
        this.size = size;
        key = makeKey(x, y, zoom, flags, size);
        id = ++lastId;
        // Tile-grid coordinates in the form getUrl uses: zoom 5, x 512, y 256 and size 256 give
        // 12/2/1.
        debugTag = (17 - zoom) + "/" + (x / size) + "/" + (y / size);
    }

    private static String mapsUrl()
    {
        String url = System.getProperty("townpal.maps.url");
        if (url == null || url.length() == 0)
            url = "http://localhost:8090/maps";
        return url;
    }

    // Search address of the map service for a free-text place or address.
    public static String searchUrl(String query)
    {
        return MAPS_URL + "/search?q=" + Util.urlEncode(query);
    }

    public String getUrl()
    {
        // Bit 0 of flags picks satellite or plain map and the rest picks the source: flags 3 is
        // source 1 with satellite, while flags 8 gives source 4, past the built-in list, so
        // tileSource builds the address.
        int source = flags / 2;
        int tx = x / size, ty = y / size, z = 17 - zoom;
        if (source >= SOURCES.length)
            return tileSource.tileUrl(tx, ty, z, size, highRes);
        return MAPS_URL + "/tile?src=" + SOURCES[source] + "&type="
                + ((flags & 1) == 1 ? "sat" : "map") + "&x=" + tx + "&y=" + ty
                + "&z=" + z + "&size=" + size;
    }

    private static String makeKey(int x, int y, int zoom, int flags, int size)
    {
        return zoom + "/" + flags + "/" + size + "/" + x + "/" + y;
    }

    public static void attach(MapSurface map)
    {
        surface = map;
    }

    public static synchronized void init()
    {
        if (worker == null)
        {
            worker = new Thread()
            {
                public void run()
                {
                    work();
                }
            };
            worker.start();
        }
    }

    public static MapTile getTile(int x, int y, int zoom, int flags, int size)
    {
        return loadTile(x, y, zoom, flags, size, true);
    }

    // The cached tile, or (fetch) a new one queued for download; null if not cached and !fetch.
    public static MapTile loadTile(int x, int y, int zoom, int flags, int size, boolean fetch)
    {
        synchronized (queue)
        {
            String key = makeKey(x, y, zoom, flags, size);
            MapTile tile = (MapTile) tiles.get(key);
            if (tile == null)
            {
                if (!fetch)
                    return null;
                tile = new MapTile(x, y, zoom, flags, size);
                tiles.put(key, tile);
            }
            // A tile with a real image is moved to the end of loaded, keeping that vector in
            // least-recently-used order for eviction.
            if (tile.image != null && tile.image != notAvailable)
            {
                loaded.removeElement(tile);
                loaded.addElement(tile);
            }
            else if (fetch && tile.state == 0 && !networkDisabled)
            {
                // Only a state-0 tile is queued, so a waiting, loaded or failed tile is not
                // requested twice; notify wakes the worker.
                tile.state = 2;
                queue.addElement(tile);
                queue.notify();
            }
            return tile;
        }
    }

    public static int queuedCount()
    {
        synchronized (queue)
        {
            return queue.size() + (loading != null ? 1 : 0);
        }
    }

    // The view has moved on: drops the downloads still waiting and the failed tiles (tried again later).
    public static void reset()
    {
        synchronized (queue)
        {
            // Queued tiles leave the cache too, so the next loadTile creates and queues them
            // again; a tile already downloading stays.
            for (int i = 0; i < queue.size(); i++)
                tiles.remove(((MapTile) queue.elementAt(i)).key);
            queue.removeAllElements();
            Vector failed = new Vector();
            for (Enumeration e = tiles.elements(); e.hasMoreElements();)
            {
                MapTile tile = (MapTile) e.nextElement();
                // Failed tiles keep state 4 and would not be queued again; removing them lets the
                // next loadTile start afresh.
                if (tile.image != null && tile.image == notAvailable)
                    failed.addElement(tile.key);
            }
            for (int i = 0; i < failed.size(); i++)
                tiles.remove(failed.elementAt(i));
        }
    }

    public static void clearCache()
    {
        synchronized (queue)
        {
            tiles.clear();
            queue.removeAllElements();
            loaded.removeAllElements();
            cacheBytes = 0;
        }
    }

    private static void work()
    {
        while (true)
        {
            MapTile tile;
            synchronized (queue)
            {
                loading = null;
                while (queue.isEmpty())
                {
                    try
                    {
                        // Waits on queue, which loadTile notifies; an interrupt ends the worker
                        // thread.
                        queue.wait();
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
                // newest request first: it is the one on screen
                tile = (MapTile) queue.lastElement();
                queue.removeElementAt(queue.size() - 1);
                loading = tile;
            }
            // Download and notification run outside the lock, so loadTile and queuedCount are not
            // held up by the network.
            tile.download();
            // The surface is told of failures as well as successes.
            if (surface != null)
                surface.onTileLoaded(tile);
        }
    }

    private void download()
    {
        HttpConnection connection = null;
        InputStream in = null;
        Image result = null;
        try
        {
            String url = getUrl();
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod(HttpConnection.GET);
            int status = connection.getResponseCode();
            if (status == HttpConnection.HTTP_OK)
            {
                in = connection.openInputStream();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) != -1)
                    data.write(buffer, 0, n);
                byte[] png = data.toByteArray();
                // Image.createImage throws on data it cannot decode, which ends as a failed tile
                // with the exception text in debugText.
                result = Image.createImage(png, 0, png.length);
                bytes = png.length;
            }
            else
                debugText = "HTTP " + status;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            debugText = e.toString();
        }
        finally
        {
            try
            {
                if (in != null) in.close();
                if (connection != null) connection.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        synchronized (queue)
        {
            if (result != null)
            {
                image = result;
                state = 3;
                // A tile removed by reset or clearCache while downloading, or replaced by a newer
                // one with the same key, keeps its image but is not counted in the cache or the
                // eviction list.
                if (tiles.get(key) == this)
                {
                    cacheBytes += bytes;
                    loaded.addElement(this);
                    // Evicts from the front, the least recently used: with 48 tiles held, adding
                    // one drops the first and subtracts its bytes.
                    while (loaded.size() > MAX_TILES)
                    {
                        MapTile old = (MapTile) loaded.elementAt(0);
                        loaded.removeElementAt(0);
                        tiles.remove(old.key);
                        cacheBytes -= old.bytes;
                    }
                }
            }
            else
            {
                if (notAvailable == null)
                    notAvailable = Image.createImage(256, 256);
                image = notAvailable;
                state = 4;
            }
        }
    }
}
