/*
 * Plays one animation of a SpriteData at a time: frame picks the row of steps, phase picks the
 * 7-short step within it, and paint both draws that step and advances it. Drawing takes the step's
 * source rectangle and centres it at x, y plus the step's offset. Unless dirty is set, each paint
 * counts a tick; once the step's tick count is reached it moves to the next phase, wrapping to 0
 * and setting done. Playing and dirty are one flag seen from two sides.
 */
import javax.microedition.lcdui.Graphics;

// One animated sprite; a "frame" is an animation of its SpriteData, a "phase" a step of it.
public final class Sprite {
	private SpriteData data;
	private int frame;
	private int phase;
	private int tick;
	private int x;
	private int y;
	private boolean visible = true;
	private boolean done;
	private boolean dirty;

	public Sprite(SpriteData data) {
		this.data = data;
	}

	public final void setFrame(int frame) {
		this.frame = frame;
		phase = 0;
		tick = 0;
		done = false;
	}

	public final int getFrame() {
		return frame;
	}

	public final int getPhase() {
		return phase;
	}

	public final void setVisible(boolean visible) {
		if (visible && !this.visible) {
			setFrame(frame);
		}
		this.visible = visible;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final boolean isAnimationDone() {
		return done;
	}

	/**
	 * setPlaying(false) is the same as setDirty(true): both stop paint from advancing phases.
	 */
	public final void setPlaying(boolean playing) {
		dirty = !playing;
	}

	public final boolean isPlaying() {
		return !dirty;
	}

	public final void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public final boolean isDirty() {
		return dirty;
	}

	public final void move(int dx, int dy) {
		x += dx;
		y += dy;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getWidth() {
		return data.steps[frame][phase * 7 + 2];
	}

	public final int getHeight() {
		return data.steps[frame][phase * 7 + 3];
	}

	public final void paint(Graphics g) {
		if (!visible) {
			return;
		}
		short[] s = data.steps[frame];
		if (s.length == 0) {
			return;
		}
		int i = phase * 7;
		g.drawRegion(data.image, s[i], s[i + 1], s[i + 2], s[i + 3], 0, x + s[i + 4], y + s[i + 5], Graphics.HCENTER | Graphics.VCENTER);
		// With 2 steps (length 14) at phase 1, ++phase * 7 gives 14, so the animation wraps to
		// phase 0 and is marked done.
		if (!dirty && ++tick >= s[i + 6]) {
			tick = 0;
			if (++phase * 7 >= s.length) {
				phase = 0;
				done = true;
			}
		}
	}

	public final void drawAt(Graphics g, int x, int y) {
		setPosition(x, y);
		paint(g);
	}
}
