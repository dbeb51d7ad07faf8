/*
 * Draws a front page with a logo and heading stacked down from just below the header. A hint line
 * is pinned near the content bottom, with the email and subtitle stacked upward above it. If the
 * subtitle is null, a wrapped failure message is painted instead. The configured next key maps to
 * one command and every other key to another. setState clears both soft-key commands before
 * delegating.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Component {
    private String heading;
    private String subtitle;
    private String email;

    private int nextKey;

    public SplashScreen(String heading,
			String subtitle,
			String email,
			int nextKey) {
	super(null, -1);
	this.heading = heading;
	this.subtitle = subtitle;
	this.email = email;
	this.nextKey = nextKey;
    }

    public void layoutContent() {
    }

    public String getTitle() {
	return "Front Page";
    }

    public Command2 onKey(int gameAction) {
	if (gameAction == nextKey) {
	    return Command2.create(
		75);
	} else {
	    return Command2.create(
		67);
	}
    }

    public void setState(MenuState state) {
	state.leftCommand = null;
	state.rightCommand = null;

	super.setState(state);
    }

    public void paintContent(Graphics graphics) {
	// The top-down cursor starts 10 pixels under the header, then advances by the logo height plus
	// 9 (3 + 6) before the heading.
	int top = getHeaderEnd() + 10;
	Image logo = TextUtil.loadImage("/mcm.png");
	graphics.drawImage(logo, width/2, top, Graphics.TOP
	    | Graphics.HCENTER);
	top += logo.getHeight() + 3;

	top += 6;

	graphics.setFont(Fonts.headingFont);
	graphics.setColor(0x990033);
	graphics.drawString(heading,
			    width/2,
			    top,
			    Graphics.TOP | Graphics.HCENTER);

	top += graphics.getFont().getHeight() + 3;

	graphics.setFont(Fonts.hintFont);

	// The hint sits one hint-font line above getContentBottom, which is areaHeight.
	int bottom = getContentBottom() -
	    graphics.getFont().getHeight();
	graphics.setColor(0x999999);
	graphics.drawString("Click any key to continue",
			    width/2, bottom,
			    Graphics.TOP | Graphics.HCENTER);

	// The bottom-up cursor starts two hint lines plus 3 above the hint: with a 12-pixel font and
	// bottom 300, hp = 300 - 27 = 273.
	int hp = bottom - (2 * graphics.getFont().getHeight() + 3);
	if (subtitle != null) {
	    graphics.setColor(0x990033);
	    graphics.drawString(email, width/2, hp,
				Graphics.TOP | Graphics.HCENTER);
	    hp -= graphics.getFont().getHeight() + 3;

	    graphics.setFont(Fonts.textFont);
	    int yPos = hp;
	    graphics.drawString(subtitle, width/2, yPos,
				Graphics.TOP | Graphics.HCENTER);
	    yPos -= graphics.getFont().getHeight() + 3;

	    int orgEmail = email.indexOf("@");
	    // The "created for:" label is drawn only on screens taller than 210 pixels and only when
	    // the email contains "@".
	    if (height > 210 && orgEmail != -1) {
		graphics.setFont(Fonts.textFont);
		graphics.setColor(0x333333);
		graphics.drawString("created for:", width/2, yPos,
				    Graphics.TOP | Graphics.HCENTER);
		yPos -= graphics.getFont().getHeight() + 3;
	    }
	} else {
	    TextBlock fail = new TextBlock("Sorry, authorisation has failed",
					   0, Fonts.textFont);
	    fail.layout(width - 3);
	    fail.setPadding(1);
	    // The hint font is still active here, so the offset is two hint-font lines above hp.
	    int failureY = hp - graphics.getFont().getHeight() * 2;
	    fail.paintLines(width/2,
			    failureY,
			    getHeaderEnd(),
			    getContentBottom(), -1, graphics);
	}
    }

    public int getContentBottom() {
        return areaHeight;
    }
}
