package unnamed;

/**
 The view that the tile cache (SyncLog) tells when a tile has arrived.
 */
public interface MapSurface
{
    void onTileLoaded(SyncLog tile);
}
