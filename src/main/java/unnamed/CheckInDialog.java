/*
 * Dialog announcing a mate's check-in: the photo is drawn centred above the wrapped text, and the
 * soft keys are Ok (command 8) and Profile (command 66 with the mate id).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Alert that a mate has checked in: the mate's photo and a line of text; "Profile" opens the mate (66). */
public class CheckInDialog extends BaseDialog {
	public int mateId;
	public Image photo;

	public CheckInDialog(int mateId, Image photo, String text, Component last) {
		super(null, text, last);
		this.mateId = mateId;
		this.photo = photo;
	}

	/**
	 * The photo height plus a 4-pixel gap is added to the text height; photo is read here and in
	 * paintContent, so it must not be null.
	 */
	public int getLabelsHeight() {
		return photo.getHeight() + 4 + super.getLabelsHeight();
	}

	public void setState(MenuState state) {
		state.leftCommand = Command2.create(8, "Ok");
		state.rightCommand = Command2.create(66, "Profile").put(Command2.KEY_ID, mateId);
		super.setState(state);
	}

	public int paintContent(int left, int top, Graphics g) {
		g.drawImage(photo, left, top, Graphics.TOP | Graphics.HCENTER);
		top += photo.getHeight() + 4;
		g.setColor(0x333333);
		return top + valueLabel.paintLines(left, top, getHeaderEnd() + 5,
				getContentBottom() - 5, -1, g);
	}

	public String getTitle() {
		return "Check-in";
	}
}
