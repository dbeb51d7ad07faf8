/*
 * Component that paints nothing and ignores every key. It clears the left command before handing
 * the menu state to the superclass.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BlankScreen extends Component {

	public BlankScreen(int priority) {
		super(null, priority);
	}

	public void layoutContent() {
	}

	public void setState(MenuState state) {
		state.leftCommand = null;
		super.setState(state);
	}

	public String getTitle() {
		return "BlankScreen";
	}

	public Command2 onKey(int key) {
		return null;
	}

	public void paintContent(Graphics g) {
	}

}
