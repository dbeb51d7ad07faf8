package unnamed;

/**
 The view that the tile cache (MapTile) tells when a tile has arrived.
 */
public interface MapSurface
{
    /**
     * Called on the tile worker thread after each download, whether it failed or succeeded.
     */
    void onTileLoaded(MapTile tile);
}
