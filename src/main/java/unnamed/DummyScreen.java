package unnamed;

import javax.microedition.lcdui.Graphics;

public class DummyScreen extends Component {

	public int number;

	public DummyScreen(int number) {
		super(null, -1);
		this.number = number;
	}

	public void layoutContent() {
	}

	public int getPriority() {
		return number;
	}

	public String getTitle() {
		return "Dummy " + number;
	}

	public Command2 onKey(int key) {
		return null;
	}

	public void paintContent(Graphics g) {
	}

}
