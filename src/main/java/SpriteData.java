import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

// Animations of a sprite sheet, read from a .sprite resource.
public final class SpriteData {
	// .sprite: byte animations; each: byte steps; each: short sx, sy, w, h, dx, dy, byte ticks
	Image image;
	// steps[animation] holds 7 values per step: sx, sy, w, h, dx, dy, ticks
	short[][] steps;

	public SpriteData(String path, Image image) {
		this.image = image;
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
			steps = new short[in.readUnsignedByte()][];
			for (int a = 0; a < steps.length; a++) {
				short[] s = steps[a] = new short[in.readUnsignedByte() * 7];
				for (int i = 0; i < s.length; i++) {
					s[i] = i % 7 == 6 ? (short) in.readUnsignedByte() : in.readShort();
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
