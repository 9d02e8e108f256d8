/*
 * Single canvas through which every screen is shown: paint, resize and key events go to whichever
 * screen is on top of the midlet's stack. refreshCommands mirrors that screen's commands onto the
 * canvas and keeps its own copy, so the old set can be removed when the top screen changes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
	public static final GameCanvas instance = new GameCanvas();

	private final Vector commands = new Vector();

	private GameCanvas() {
	}

	protected final void paint(Graphics graphics) {
		Screen screen = GameMidlet.currentScreen();
		if (screen != null)
			screen.render(graphics);
	}

	protected final void sizeChanged(int width, int height) {
		// A resize invalidates every stacked screen's layout, not just the visible one, so a
		// screen revealed later also relays out.
		GameMidlet.markAllDirty();
	}

	protected final void keyPressed(int keyCode) {
		Screen screen = GameMidlet.currentScreen();
		if (screen != null) {
			// getGameAction maps the raw key code to UP, DOWN, FIRE and so on, which the screens
			// switch on.
			screen.handleAction(getGameAction(keyCode));
			GameMidlet.refresh();
		}
	}

	protected final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	final void refreshCommands() {
		Screen currentScreen = GameMidlet.currentScreen();

		// Removal walks the canvas's own copy, since the screen's list may already differ from
		// what was added.
		for (int i = 0; i < commands.size(); i++)
			removeCommand((Command)commands.elementAt(i));
		commands.removeAllElements();
		
		setCommandListener(null);
		if (currentScreen == null)
			return;

		// Forward the actual command handling to the listener if one has been
		// defined. Otherwise we just use the screen as the command target.
		if (currentScreen.listener != null)
			setCommandListener(currentScreen.listener);
		else
			setCommandListener(currentScreen);

		for (int i = 0; i < currentScreen.commands.size(); i++) {
			Command command = (Command) currentScreen.commands.elementAt(i);
			addCommand(command);
			commands.addElement(command);
		}
	}
}
