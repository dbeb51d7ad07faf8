/*
 * Callbacks notified when a Track is added, removed or loaded.
 */
package unnamed;

public interface TrackListener{
	
	public void itemAdded (Track route);
	public void itemRemoved(Track route);	
	public void itemLoaded(Track route);
}
