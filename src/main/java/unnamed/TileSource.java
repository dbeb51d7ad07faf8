package unnamed;

/**
 Source of a formatted location label and an enabled state.
 */
public interface TileSource
{
    String formatLabel(int width, int height, int mode, int style, boolean largeText);
    boolean isEnabled();
}
