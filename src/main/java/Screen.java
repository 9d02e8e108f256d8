/*
 * Base for screens shown on the shared canvas: render recomputes size and layout only when dirty,
 * then paints. Commands and an optional listener are stored here and pushed to the canvas whenever
 * they change. This screen forwards commands to its listener and ignores them when none is set.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class Screen implements CommandListener {
	public int width;
	public int height;
	public int contentWidth;
	public int padding;
	public boolean dirty;
	final Vector commands = new Vector();
	CommandListener listener;

	public Screen(int padding) {
		this.padding = padding;
		dirty = true;
	}

	public final void render(Graphics graphics) {
		// Update screen layout if necessary.
		if (dirty) {
			this.width = GameCanvas.instance.getWidth();
			this.height = GameCanvas.instance.getHeight();
			// Padding applies on both sides, for example width 240 and padding 2 give contentWidth
			// 236.
			this.contentWidth = this.width - (padding << 1);
			layout();
			dirty = false;
		}
		paintContent(graphics);
	}

	public void layout() {
		// Nothing to do.
	}

	public void handleAction(int gameAction) {
		// Nothing to do.
	}

	public abstract void paintContent(Graphics graphics);

	public final void addCommand(Command command) {
		// Duplicates are ignored so the canvas never adds the same command twice.
		if (commands.contains(command))
			return;
		commands.addElement(command);
		refreshCanvas();
	}

	public final void setListener(AppScreen l) {
		listener = l;
		refreshCanvas();
	}

	public void commandAction(Command c, Displayable d) {
		if (listener != null)
			listener.commandAction(c, d);
	}
	
	// Forces the canvas to refresh the command set.
	private static void refreshCanvas() {
		if (GameCanvas.instance != null)
			GameCanvas.instance.refreshCommands();
	}
}
