/*
 * Base midlet owning the display and a stack of screens whose top is the one shown. Subclasses
 * build their screens in initialize, which runs once on the first startApp before the shared
 * canvas is made current. Pushing a screen updates the canvas commands and repaints.
 */
import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet {
	private static Display display;
	public static GameMidlet instance;
	private boolean started = false;
	private static Stack screenStack = new Stack();

	public GameMidlet() {
		instance = this;
	}
	
	public void startApp() {
		// startApp runs again on resume after pauseApp, and this flag keeps initialize from
		// running twice.
		if (started)
			return;
		started = true;
		display = Display.getDisplay(this);
		// Set up the game.
		initialize();
		display.setCurrent(GameCanvas.instance);
	}

	public void pauseApp() {
		// Nothing to do.
	}

	public void destroyApp(boolean unconditional) {
		// Nothing to do.
	}
	
	public abstract void initialize();

	public static void showScreen(AppScreen screen) {
		screenStack.push(screen);
		GameCanvas.instance.refreshCommands();
		GameCanvas.instance.repaint();
	}

	public static Screen currentScreen() {
		if (screenStack.empty())
			return null;
		return (Screen) screenStack.peek();
	}
	
	public static void markAllDirty() {
		int count = screenStack.size();
		for (int i = 0; i < count; i++)
			((Screen) screenStack.elementAt(i)).dirty = true;
		GameCanvas.instance.repaint();
	}

	public static void refresh() {
		GameCanvas.instance.repaint();
	}
}
