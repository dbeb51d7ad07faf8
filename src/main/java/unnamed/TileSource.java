package unnamed;

/**
 Source of the tile URLs of an extra map source, and whether the base map is drawn under it.
 */
public interface TileSource
{
    /**
     * Returns the URL of the tile at x, y and zoom for the given tile size.
     */
    String tileUrl(int x, int y, int zoom, int size, boolean highRes);
    boolean isEnabled();
}
