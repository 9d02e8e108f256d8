/*
 * Vertical list of wrapped text items with a key-driven selection and a scroll offset. layout
 * stacks items with spacing and records each top. paintItems draws only the items overlapping the
 * screen and flags their visibility, which the selection search then reads. handleAction moves the
 * selection or scrolls within an item taller than the screen. scrollToSelection then brings a
 * newly selected item into view.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class ScrollList extends Screen {
	public int spacing = 2;
	/**
	 * Starting at minus spacing leaves a gap of spacing pixels above the first item.
	 */
	public int scrollOffset = -spacing;

	private int selectedIndex;
	private Vector items = new Vector();

	public ScrollList(int w, int h) {
		super(2);
	}

	public final void paintContent(Graphics graphics) {
		// Paint the background.
		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, width, height);

		paintItems(graphics);
	}

	private void paintItems(Graphics graphics) {
		// Translation accumulates per item, so getTranslateY is each item's on-screen top; only
		// the items on the screen are drawn, and each item learns whether it is.
		graphics.translate(padding, -scrollOffset);
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item)items.elementAt(i);
			item.visible = graphics.getTranslateY() + item.height > 0 && graphics.getTranslateY() < height;
			if (item.visible)
				item.draw(graphics, contentWidth);
			graphics.translate(0, item.height + spacing);
		}
	}

	public final void layout() {
		int y = 0;
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.elementAt(i);
			item.wrap(contentWidth);
			item.top = y;
			y += item.height + spacing;
		}
	}

	public final void handleAction(int gameAction) {
		// An empty list, as after clear, has no item to move to.
		if (items.isEmpty())
			return;
		int lastIndex = selectedIndex;
		switch (gameAction) {
			case GameCanvas.UP: {
				Item selectedItem = (Item) items.elementAt(selectedIndex);
                // An item taller than the screen, with its top above the view, scrolls by two
                // plain-font lines per press before the selection moves on.
                if (selectedItem.height > height && selectedItem.top - scrollOffset < 0) {
                    scrollOffset -= Item.plainFont.getHeight() << 1;
                } else {
                    int index = findPreviousSelectable();
                    if (index != -1)
                        selectedIndex = index;
                }
				break;
			}

			case GameCanvas.DOWN: {
				Item selectedItem = (Item) items.elementAt(selectedIndex);
				if (selectedItem.height > height &&
						(selectedItem.top + selectedItem.height - scrollOffset) > height)
					scrollOffset += Item.plainFont.getHeight() << 1;
				else {
					int index = findNextSelectable();
					if (index != -1)
						selectedIndex = index;
				}
				break;
			}

			case GameCanvas.LEFT:
                // LEFT and RIGHT jump three items, clamped to the list bounds; index 1 with LEFT
                // goes to 0.
                selectedIndex = Math.max(selectedIndex - 3, 0);
				break;

			case GameCanvas.RIGHT:
                selectedIndex = Math.min(selectedIndex + 3, items.size() - 1);
				break;

			case GameCanvas.FIRE:
				activateSelected();
				break;

			default:
				break;
		}
		// The scroll only follows a change of selection, so the in-item scrolling above is kept.
		if (lastIndex != selectedIndex)
			scrollToSelection();
	}

	private boolean isNearSelection(int index) {
		Item item = (Item) items.elementAt(index);
		Item selectedItem = (Item) items.elementAt(selectedIndex);
		// An item is near if its top is within one screen height of the selected item's top and it
		// is either visible now or at least as tall as the screen.
		return !(Math.abs(item.top - selectedItem.top) > height
                || (!item.visible && item.height < height));
	}

	private int findPreviousSelectable() {
		for (int i = selectedIndex - 1; i >= 0; i--)
			if (isNearSelection(i))
				return i;
		// With no near item the selection still steps back one, stopping at 0.
		return Math.max(0, selectedIndex - 1);
	}

	private int findNextSelectable() {
		for (int i = selectedIndex + 1; i < items.size(); i++)
			if (isNearSelection(i))
				return i;

		// Return the last item that fits onscreen.
		int selected = selectedIndex + 1;
		// Falls back to the last later item whose bottom fits in the current view, or the next
		// item if none fits.
		for (int i = selectedIndex + 1; i < items.size(); i++) {
			Item item = (Item) items.elementAt(i);
			if ((item.top + item.height - scrollOffset) <= height)
				selected = i;
		}
		return Math.min(items.size() - 1, selected);
	}

	private void scrollToSelection() {
		Item item = (Item) items.elementAt(selectedIndex);
		int y = item.top - scrollOffset;

		// Manipulate the scroll.
        if (item.height > height) {
            if (y + item.height< 0) {
                scrollOffset -= height + spacing;
            } else if (y > height) {
                scrollOffset += height + spacing;
            }
        } else {
            if (y < 0) {
                // For an item above the view, y is negative and the offset shrinks so the top sits
                // spacing below the edge; y -10 with spacing 2 lowers it by 12.
                scrollOffset += y - spacing;
            } else if (y + item.height > height) {
                // For an item below the view, y 300, height 20 and screen 310 raise the offset by
                // 12, leaving its bottom spacing above the edge.
                scrollOffset += y + item.height - height + spacing;
            }
        }
	}

	public final void addItem(TextItem item) {
		items.addElement(item);
		dirty = true;
		GameMidlet.refresh();
	}

	public final void clear() {
		selectedIndex = 0;
		scrollOffset = -spacing;
		items.setSize(0);
		dirty = true;
		GameMidlet.refresh();
	}

	private void activateSelected() {
    }
}
