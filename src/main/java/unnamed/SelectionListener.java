package unnamed;

public interface SelectionListener{
	
	public void itemAdded (Track route);
	public void itemRemoved(Track route);	
}
