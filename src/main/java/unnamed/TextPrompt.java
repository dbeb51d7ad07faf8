/*
 * Shows the link-up prompt text and, when a code is given, that code below it in the title font.
 * The panel offers the Request Code and Enter Code commands.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Link-up with another user: request a code (80) or enter one (81); shows the code once received. */
public class TextPrompt extends ScrollPanel {
	public TextBlock promptText;
	public TextBlock codeText;

	public TextPrompt(String prompt, String code) {
		super("Link Up", 11);
		promptText = new TextBlock(prompt, 2, Fonts.BODY);
		// A null code leaves codeText null, and layout and paint then skip it.
		if (code != null)
			codeText = new TextBlock(code, 2, Fonts.TITLE);
	}

	public void layoutContent() {
		super.layoutContent();
		promptText.layout(width - 6);
		if (codeText != null) {
			codeText.layout(width - 6);
			codeText.setPadding(1);
		}
	}

	public String getTitle() {
		return "TextPrompt";
	}

	public void setState(MenuState state) {
		state.addCommand(Command2.create(80, "Request Code"));
		state.addCommand(Command2.create(81, "Enter Code"));
		super.setState(state);
	}

	public void paintContent(Graphics g) {
		int y = scrollPos;
		g.setColor(0x333333);
		y += promptText.paintLines(3, y, getHeaderEnd(), getContentBottom(), -1, g);
		if (codeText != null) {
			y += 6;
			g.setColor(0x990033);
			// The code starts at half the panel width, not at the 3 px margin the prompt uses.
			y += codeText.paintLines(width / 2, y, getHeaderEnd(), getContentBottom(), -1, g);
		}
		y += 3;
		// Height of the prompt, the optional 6 px gap and code, and a 3 px bottom margin.
		contentHeight = y - scrollPos;
	}
}
