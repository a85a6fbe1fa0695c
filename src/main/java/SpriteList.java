import java.util.Vector;

// List of sprites/actors for the play screen, over a Vector.
public final class SpriteList {
	private Vector items = new Vector();

	public final void add(Object o) {
		items.addElement(o);
	}

	public final Object get(int i) {
		return items.elementAt(i);
	}

	public final int size() {
		return items.size();
	}

	public final boolean isEmpty() {
		return items.isEmpty();
	}

	public final void removeAt(int i) {
		items.removeElementAt(i);
	}

	public final void release() {
		items.removeAllElements();
	}
}
