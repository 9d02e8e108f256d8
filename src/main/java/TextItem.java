/*
 * Item showing text in one font, split into lines by StringUtils.wrapText for a width. Height is
 * the line count times the font height, and draw wraps first if no layout has done so.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextItem extends Item {
	private String text;
	private Font font;
	private String[] lines;

	public TextItem(String text) {
		this(text, plainFont);
	}

	private TextItem(String text, Font font) {
		super(false);
		this.text = text;
		this.font = font;
	}

	public final void draw(Graphics graphics, int width) {
		graphics.setFont(font);
		graphics.setColor(0x111111);
		int y = 0;

		if (lines == null)
			wrap(width);

		// Draw the wrapped lines.
		for (int i = 0; i < lines.length; i++) {
			graphics.drawString(lines[i], 0, y, 0);
			y += font.getHeight();
		}
	}

	public final void wrap(int width) {
		lines = StringUtils.wrapText(text, width, font);
		height = font.getHeight() * lines.length;
	}
}
