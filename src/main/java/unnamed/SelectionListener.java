package unnamed;

public interface SelectionListener{
	
	public void itemAdded (Track route);
	public void itemRemoved(Track route);	
	public void itemLoaded(Track route);
}
