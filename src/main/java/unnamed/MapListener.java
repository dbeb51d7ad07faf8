/*
 * Callbacks for an activated map marker and for allowing a key code.
 */
package unnamed;

public interface MapListener {
	public boolean markerActivated(MapCanvas canvas, MapMarker marker);
	public boolean allowKey(MapCanvas mapCanvas, int keyCode);
}
