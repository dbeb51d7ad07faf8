/*
 * Callback told which map marker has finished loading its icon.
 */
package unnamed;

public interface MarkerListener {

    public void onIconLoaded(MapMarker marker);
}
