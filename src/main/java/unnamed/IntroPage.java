/*
 * Shows a start screen with three stacked buttons for choosing how to authenticate, highlighting
 * the selected one and drawing its explanation beneath it. layoutContent builds and wraps every
 * text block and must run before paintContent, which dereferences them without null checks except
 * for otaNote. The selected field is shared by painting and key handling: UP and DOWN move it
 * within 0 to 2, and FIRE returns a command chosen by it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class IntroPage extends Component {
	public int selected = 0; 
	
	private TextBlock welcomeText;
	private TextBlock authPrompt;
	private TextBlock otaNote;
	private TextBlock dataOption;
	private TextBlock smsOption;
	private TextBlock codeOption;
	
	public IntroPage() {
		super(null, -1);
	}
	
	public void layoutContent() {
		welcomeText = new TextBlock("Welcome to weldator!", 2, Fonts.title);
		authPrompt = new TextBlock("Authentication is required.", 2, Fonts.title);
		
		dataOption = new TextBlock(
				"Easy and quick. If you have a data connection, this is what you want.",
				2, Fonts.body);
		
		smsOption = new TextBlock(
				"You can also send an sms and recieve your code by email.",
				2, Fonts.body);
		
		codeOption = new TextBlock(
				"Choose this if you already have your authentication code.",
				2, Fonts.body);
		
		// Each block wraps to the width minus 6, leaving a 3-pixel margin on either side of the
		// centred text.
		welcomeText.layout(width - 6);
		authPrompt.layout(width - 6);
		dataOption.layout(width - 6);
		smsOption.layout(width - 6);
		codeOption.layout(width - 6);
		
		if(otaNote != null)
			otaNote.layout(width - 6);
	}
	
	public String getTitle() {
		return "Intro Page";
	}
	
	public void paintContent(Graphics g) {
		final int x = width / 2;
		// y starts below the header and grows by each element's height, so blocks and buttons
		// stack top to bottom.
		int y = getHeaderEnd();
		
		g.setColor(0x000000);
		welcomeText.setPadding(1);
		welcomeText.paint(x, y, getHeaderEnd(), getContentBottom(), g);
		y += welcomeText.getHeight();
		
		authPrompt.setPadding(1);
		authPrompt.paint(x, y, getHeaderEnd(), getContentBottom(), g);
		y += authPrompt.getHeight();
		
		// otaNote is optional; when present it is drawn in red with 5 extra pixels below.
		if(otaNote != null) {
			g.setColor(0xff3300);
			otaNote.setPadding(1);
			otaNote.paint(x, y, getHeaderEnd(), getContentBottom(), g);
			y += otaNote.getHeight();
			y += 5;
		}
		
		y += drawButton("Authenticate OTA", y, 0, g);
		
		// Only the selected button's description is drawn, right under that button; screens taller
		// than 220 pixels get 10 more pixels of gap.
		if(selected == 0) {
			g.setColor(0x666666);
			dataOption.setPadding(1);
			dataOption.paint(x, y, getHeaderEnd(), getContentBottom(), g);
			y += dataOption.getHeight();
			y += 5;
			
			if(height > 220)
				y += 10;
		}
		
		y += drawButton("Authenticate by SMS", y, 1, g);
		
		if(selected == 1) {
			g.setColor(0x666666);
			smsOption.setPadding(1);
			smsOption.paint(x, y, getHeaderEnd(), getContentBottom(), g);
			y += smsOption.getHeight();
			y += 5;
			
			if(height > 220)
				y += 10;
		}
		
		y += drawButton("Enter Code", y, 2, g);
		
		if(selected == 2) {
			g.setColor(0x666666);
			codeOption.setPadding(1);
			codeOption.paint(x, y, getHeaderEnd(), getContentBottom(), g);
			y += codeOption.getHeight();
			y += 5;
			
			if(height > 220)
				y += 10;
		}
	}
	
	private int drawButton(String text, int y, int i, Graphics g) {
		// This local shadows the field of the same name and marks whether this button index is the
		// current one.
		final boolean selected = (this.selected == i);
		
		g.setFont(Fonts.title);
		// Height is the title font's baseline plus 8 pixels of padding.
		final int h = 8 + g.getFont().getBaselinePosition();

		int w = TextBlock.measureWidth(text, g.getFont());
		int x = width / 2 - w / 2;
		
		// Pads 9 pixels on each side, so a 60-pixel label becomes a 78-pixel button starting 39
		// pixels left of centre.
		x -= 9;
		w += 18;
		
		g.setColor(0x000000);
		g.fillRoundRect(x, y, w, h, 8, 8);
		
		if(selected) {
			g.setColor(0x990033);
			// Insetting the highlight by 2 pixels leaves a black 2-pixel border around it.
			g.fillRoundRect(x + 2, y + 2, w - 4, h - 4, 8, 8);
		}
		
		g.setColor(0xffffff);
		g.drawString(text, width / 2, y + g.getFont().getHeight() + 2, Graphics.BOTTOM | Graphics.HCENTER);
		// Adds a 5-pixel gap so the caller can advance y straight to the next element.
		return h + 5;
	}

	public Command2 onKey(int gameAction) {
		if(gameAction == Canvas.FIRE) {
			// Selections 0 and 1 give commands 6 and 7; any other value gives 4.
			if(selected == 0)
				return Command2.create(6);
			else if(selected == 1)
				return Command2.create(7);
			else
				return Command2.create(4);
		} else if(gameAction == Canvas.UP) {
			if(selected > 0)
				--selected;
			// Returns command 75 even when the selection is already at the top or bottom and did
			// not change; unhandled actions return null.
			return Command2.create(75);
		} else if(gameAction == Canvas.DOWN) {
			if(selected < 2)
				++selected;
			return Command2.create(75);
		}
		
		return null;
	}
}
