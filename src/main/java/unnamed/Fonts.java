/*
 * Shared drawing constants: a few MIDP fonts under many alias names, the link text colours and the
 * main menu's category ids.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/** The fonts and text colours that the screens draw with. */
public class Fonts {
	/**
	 * Font.getFont returns the device's closest match to the requested face, style and size, so
	 * actual heights vary by handset.
	 */
	public static final Font TITLE = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	/**
	 * Each alias holds the same Font instance as the constant it copies; changing TITLE, HEADER,
	 * textFont, BODY or highlight changes every screen that uses one of its aliases.
	 */
	public static final Font headingFont = TITLE;
	public static final Font HEADER = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font headerFont = HEADER;
	public static final Font LARGE = HEADER;
	public static final Font title = HEADER;
	public static final Font titleFont = HEADER;
	public static final Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font menuFont = textFont;
	public static final Font dialogFont = textFont;
	public static final Font BODY = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font body = BODY;
	public static final Font bodyFont = BODY;
	public static final Font normal = BODY;
	public static final Font plainFont = BODY;
	public static final Font SMALL = BODY;
	public static final Font CAPTION = BODY;
	public static final Font footerFont = BODY;
	public static final Font hintFont = BODY;
	public static final Font labelFont = BODY;
	public static final Font statusFont = BODY;
	public static final Font status = BODY;
	public static final Font highlight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static final Font boldFont = highlight;
	public static final Font buttonFont = highlight;

	// text colours of a link (LinkItem)
	public static final int NORMAL = 0x990033;
	/**
	 * Selected and disabled-selected links share one colour, so a selected link looks the same
	 * whether or not it is enabled.
	 */
	public static final int SELECTED = 0x333333;
	public static final int DISABLED = 0x666666;
	public static final int DISABLED_SELECTED = 0x333333;

	// main menu category ids, in menu order
	public static final int[] ids = { 0, 1, 2, 3, 4, 5, 7, 8 };
}
