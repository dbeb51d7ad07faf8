/*
 * Looks a venue's address up on the map service and shows the result on a MapCanvas. setQuery
 * starts a Track fetch and registers this form as its listener; itemLoaded fills the map when the
 * track still being followed arrives; goBack detaches the track, stops the map and returns through
 * the app.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import net.weldator.app.weldator;

/**
 Street map of a venue: looks its address up on the map service, then shows
 the place found on a MapCanvas. Back (here or the right soft key on the map) returns.
 */
public class MapSearchForm extends AppForm implements CommandListener, TrackListener, MapListener
{
	private static final Command backCommand = new Command("Back", Command.BACK, 0);
	public StringItem status;
	public String address, description, name;
	public Track search = null;
	public MapCanvas map = null;

	public MapSearchForm(weldator app)
	{
		super("Street Map", app);
		setCommandListener(this);
		addCommand(backCommand);
		status = new StringItem(null, "");
		append(status);
	}

	public void setQuery(String address, String description, String name)
	{
		this.address = address;
		this.description = description;
		this.name = name;
		status.setLabel(name);
		status.setText("Searching for " + address + "...");
		Track track = new Track(app.display, name);
		itemAdded(track);
		track.fetch(MapTile.searchUrl(address), null);
	}

	/**
	 * Only one search is followed at a time; a new route replaces the one kept in search.
	 */
	public void itemAdded(Track route)
	{
		search = route;
		route.listener = this;
	}

	public void itemRemoved(Track route)
	{
		if (route == search)
		{
			route.listener = null;
			search = null;
		}
	}

	public void itemLoaded(Track route)
	{
		// Results of a track detached by goBack or replaced by a newer search are ignored.
		if (route != search)
			return;
		if (route.points.size() == 0)
		{
			status.setText("No map found for " + address + ".");
			return;
		}
		// The first point found is taken as the place; the form's name and description override
		// its own, and its address is filled in only when empty.
		MapMarker place = (MapMarker) route.points.elementAt(0);
		if (name != null)
			place.name = name;
		if (description != null)
			place.desc = description;
		if (place.address.equals(""))
			place.address = address;
		map = new MapCanvas();
		map.listener = this;
		for (int i = 0; i < route.points.size(); i++)
			map.elements.addElement(route.points.elementAt(i));
		map.gotoElement(place);
		map.selected = place;
		map.start();
		app.display.setCurrent(map);
	}

	public boolean allowKey(MapCanvas canvas, int keyCode)
	{
		if (keyCode == app.guideStore.getSoftKeyCode(false))
		{
			goBack();
			// Returning false keeps the right soft key from reaching the map.
			return false;
		}
		return true;
	}

	public boolean markerActivated(MapCanvas canvas, MapMarker marker)
	{
		canvas.gotoElement(marker);
		return true;
	}

	public void goBack()
	{
		itemRemoved(search);
		if (map != null)
			map.running = false;
		app.handleCommand(Command2.create(8));
	}

	public void handleCommand(Command c, Displayable d)
	{
		if (c == backCommand)
			goBack();
	}
}
