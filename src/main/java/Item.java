/*
 * Base for list entries: wrap sets height for a given width, the list assigns top, and draw paints
 * at the graphics' current origin. The list sets visible on each paint.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Item {
	public int top;
	public int height;
	boolean visible = false;

	public static final Font plainFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD, Font.SIZE_SMALL);
	private static Font underlinedFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_UNDERLINED, Font.SIZE_SMALL);

	static {
		plainFont.getHeight();
		boldFont.getHeight();
		underlinedFont.getHeight();
	}

	protected Item(boolean selectable) {
	}

	public abstract void draw(Graphics graphics, int width);

	public abstract void wrap(int width);
}
