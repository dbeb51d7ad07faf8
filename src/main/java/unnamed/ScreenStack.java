/*
 * A stack of screen components with the newest last in the Vector. Screens are matched by title
 * for replacement and popping.
 */
package unnamed;

import java.util.Vector;

public class ScreenStack
{
    public Vector screens = new Vector();
 
	/**
	 * A push whose title equals the top's replaces the top instead of stacking, so pushing a new B
	 * onto [A, B] still leaves two screens.
	 */
	public Component push(Component screen)
    {
        // Replace the top screen if it has the same name:
        if (screens.size()>0 && topScreen().getTitle().equals(screen.getTitle()))
        {
			screens.removeElementAt(screens.size()-1);
		}
		screens.addElement(screen);
        return screen;
	}
	
	public Component current()
    {
        // Drops the top and returns the screen beneath it. With one screen or none, nothing is
        // removed and null is returned.
        if (screens.size()>1)
        {
            Component top = (Component)screens.elementAt(screens.size()-2);
 
			screens.removeElementAt(screens.size()-1);
            return top;
		}
        return null;
	}

	public Component topScreen()
	{
		return peek(true);
	}
	public Component peek(boolean includeDummy)
    {
        // An empty stack makes elementAt(-1) throw. When dummies are excluded, it steps down past
        // titles starting with "Dummy " but never below index 0.
        int i=screens.size()-1;
        Component component = (Component)screens.elementAt(i);
        while (!includeDummy && i>0 && component != null && component.getTitle().startsWith("Dummy ")) component = (Component)screens.elementAt(--i);
        return component;
	}
	

	public Component popTo(String identifier)
    {
		// Find the screen with the given venue:
		int index = indexOfVenue(identifier);
		if ( index == -1)
        {
			throw new RuntimeException("No screen with venue '" + identifier + "' found in the currentList(" + screens.size() + ")");
		}
        // The found screen is removed too: popping to B from [A, B, C] returns B and leaves [A].
        Component screen = (Component)screens.elementAt(index);
		
		// Remove all the screens up to the required one:
        while (screens.size()>index)
        {
			screens.removeElementAt(index);
		}
		return screen;
	}
	
	private int indexOfVenue(String identifier)
    {
		for (int i=0; i<screens.size(); ++i)
        {
			if ( ((Component)screens.elementAt(i)).getTitle().equals(identifier) ) return i;
		}
		return -1;
	};
 
}
