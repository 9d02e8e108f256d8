/*
 * Starts the MIDlet once in a headless emulator, then checks the log screen by reading its private
 * list state through reflection while keys and commands go to the shared GameCanvas. Every key
 * press is followed by a paint, as on a device. WapServerTest also calls logLines and field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

public class LogScreenTest {
	private static AppScreen screen;

	@BeforeClass
	public static void startMidlet() {
		Headless.main(new String[] { "--usesystemclassloader", "WapServerMidlet" });
		screen = (AppScreen) GameMidlet.currentScreen();
	}

	static Object field(Object object, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	private static Vector<?> items() throws Exception {
		// Reads the current screen rather than the screen field, so these helpers also work from
		// WapServerTest, which starts its own MIDlet.
		return (Vector<?>) field(GameMidlet.currentScreen(), ScrollList.class, "items");
	}

	/** The texts of the log screen's items. */
	static List<String> logLines() throws Exception {
		List<String> lines = new ArrayList<>();
		for (Object item : items())
			lines.add((String) field(item, TextItem.class, "text"));
		return lines;
	}

	private static int selected() throws Exception {
		return (Integer) field(screen, ScrollList.class, "selectedIndex");
	}

	private static void paint() {
		GameCanvas canvas = GameCanvas.instance;
		// Drawing onto an off-screen image of the canvas's size runs the screen's paint code
		// without a real display.
		canvas.paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
	}

	private static void press(int gameAction) {
		GameCanvas.instance.keyPressed(GameCanvas.instance.getKeyCode(gameAction));
		paint();
	}

	/**
	 * Finds a command by its label and calls commandAction directly. An unknown label does
	 * nothing.
	 */
	private static void command(String label) {
		for (Object command : screen.commands)
			if (((Command) command).getLabel().equals(label))
				screen.commandAction((Command) command, GameCanvas.instance);
	}

	@Test
	public void startsOnTheLogScreenWithItsCommands() throws Exception {
		Display display = Display.getDisplay(GameMidlet.instance);
		for (int i = 0; i < 50 && display.getCurrent() == null; i++)
			Thread.sleep(100);
		assertSame(GameCanvas.instance, display.getCurrent());
		assertEquals(2, screen.commands.size());
		// With no Bluetooth stack set up in this class, the first log line is expected to be a
		// BluetoothStateException rather than the device name.
		assertTrue(logLines().get(0), logLines().get(0).startsWith("javax.bluetooth.BluetoothStateException"));
	}

	@Test
	public void keysMoveThroughTheLogAndClearEmptiesIt() throws Exception {
		command("Clear");
		for (int i = 0; i < 40; i++)
			screen.log("line " + i);
		paint();

		press(Canvas.DOWN);
		assertEquals(1, selected());
		// One step down from the top does not scroll the list: the offset stays at minus the
		// spacing, the same value it has after Clear.
		assertEquals(-screen.spacing, screen.scrollOffset);
		for (int i = 0; i < 24; i++)
			press(Canvas.DOWN);
		assertEquals(25, selected());
		Item item = (Item) items().elementAt(25);
		// After 25 steps the view has scrolled so that item 25's bottom edge plus one spacing
		// meets the screen's bottom.
		assertEquals(screen.height, item.top + item.height - screen.scrollOffset + screen.spacing);
		press(Canvas.UP);
		assertEquals(24, selected());
		press(Canvas.LEFT);
		// LEFT and RIGHT move three items at a time here: 24 to 21, then 21 to 24 to 27.
		assertEquals(21, selected());
		press(Canvas.RIGHT);
		press(Canvas.RIGHT);
		assertEquals(27, selected());

		command("Clear");
		assertEquals(0, logLines().size());
		assertEquals(0, selected());
		assertEquals(-screen.spacing, screen.scrollOffset);
		// With no items, neither DOWN nor RIGHT moves the selection off 0.
		press(Canvas.DOWN);
		press(Canvas.RIGHT);
		assertEquals(0, selected());
	}
}
