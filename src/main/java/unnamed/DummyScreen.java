/*
 * Blank placeholder screen that draws nothing, returns null for every key and only keeps the form
 * id it was given.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class DummyScreen extends Component {

	public int formId;

	public DummyScreen(int formId) {
		super(null, -1);
		this.formId = formId;
	}

	public void layoutContent() {
	}

	public int getFormId() {
		return formId;
	}

	public String getTitle() {
		return "Dummy " + formId;
	}

	public Command2 onKey(int key) {
		return null;
	}

	public void paintContent(Graphics g) {
	}

}
