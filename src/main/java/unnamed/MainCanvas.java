/*
 * Full-screen canvas holding the current screen and its menu bar. Key presses go first to the
 * menu, then to the screen, are passed through the screen's filter and handed to the MIDlet;
 * painting draws the screen, then the menu bar with whether the screen can scroll up or down.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import net.weldator.app.weldator;

/** The full-screen canvas: paints the current Component and the menu bar,
 * and turns key presses into commands for the MIDlet. */
public class MainCanvas extends Canvas {
	public weldator app;
	public MenuBar menu;
	public Component view;
	private int pressedKey = -1;

	public MainCanvas(weldator app) {
		this.app = app;
		setFullScreenMode(true);
	}

	/**
	 * Rebuilds the menu bar for the current size and soft-key codes, carrying over the shown
	 * screen's menu state.
	 */
	public void reset() {
		MenuBar bar = new MenuBar(getWidth(), getHeight(),
				app.guideStore.getSoftKeyCode(true), app.guideStore.getSoftKeyCode(false));
		if (view != null)
			bar.setMenuState(view.getState());
		menu = bar;
	}

	public void setScreen(Component screen) {
		screen.setBounds(getWidth(), getHeight(), 0, getHeight());
		menu.setMenuState(screen.getState());
		view = screen;
	}

	public void refreshList() {
		view.layoutContent();
		repaint();
	}

	public void closeMenu() {
		menu.setExpanded(false);
	}

	public void openMenu() {
		menu.setExpanded(true);
	}

	public void setBusy(boolean busy) {
		menu.setProgress(busy ? 1 : 0);
		repaint();
	}

	protected void keyPressed(int keyCode) {
		int gameAction = 0;
		try {
			// getGameAction throws for key codes that are not valid, so such keys keep action 0.
			gameAction = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
		}
		Command2 cmd = menu.handleKey(keyCode, gameAction);
		if (cmd == null && !menu.isExpanded() && view != null)
			cmd = view.dispatchKey(gameAction);
		if (cmd != null && view != null)
			cmd = view.filterAction(cmd);
		if (cmd != null) {
			// Kept only until the next paint, which passes it to the menu bar and then clears it.
			pressedKey = cmd.direction;
			app.handleCommand(cmd);
		}
		if (cmd == null || cmd.repaint)
			repaint();
	}

	protected void paint(Graphics g) {
		if (view == null)
			return;
		view.paint(g);
		menu.paint(pressedKey, view.canScrollUp(), view.canScrollDown(), g);
		pressedKey = -1;
	}
}
