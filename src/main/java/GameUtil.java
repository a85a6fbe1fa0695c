/*
 * Static helpers: loading PNG images and text resources, random ints, wrapping text to a pixel
 * width, a point-in-rectangle test and mapping a rectangle through one of eight transforms.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameUtil {	
	
	private static Random random = new Random();
	
	/**
	 * name has no leading slash or extension; returns null when loading fails.
	 */
	public static Image loadImage(String name){
		Image result = null;
		try{
			result = Image.createImage("/" + name + ".png");
		}catch(IOException e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Masking the sign bit keeps the result in 0..max-1; max 0 throws ArithmeticException.
	 */
	public static int nextRandom(int max){
		return (random.nextInt()&0x7FFFFFFF)%max;
	}
	
	public static String readStringResource(String filename) {
		InputStream is = filename.getClass().getResourceAsStream("/" + filename);
		StringBuffer sb = new StringBuffer();
		int low, high;
		try {
			// skip the two-byte header, then read little-endian 16-bit chars
			is.read(); is.read();
			while(((low = is.read()) | (high = is.read())) >= 0) sb.append((char)(low | (high << 8)));
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * A newline after position 0 whose prefix is narrower than lineWidth ends the line there,
	 * dropping the character just before it as well; otherwise the line is cut at the widest
	 * prefix that fits. Every line is trimmed.
	 */
	public static String[] wrapText(String srcString, Font font, int lineWidth) {
		Vector v = new Vector();
		int x = 1;
		int y = 0;
		String textString = srcString;
		while (!textString.equals("")) {
			if ((y = textString.indexOf(10)) <= 0 || font.stringWidth(textString.substring(0, y)) >= lineWidth) {
				// Here x still holds the previous cut position and is used as the starting guess (past
				// the end, one short of it but at least 1), then shrunk or grown until the prefix fits
				// lineWidth.
				if (x >= textString.length()) x = Math.max(1, textString.length() - 1);
				if (font.stringWidth(textString.substring(0, x)) > lineWidth) for (; x < textString.length() && font.stringWidth(textString.substring(0, x)) > lineWidth; --x);
				else for (; x < textString.length() && font.stringWidth(textString.substring(0, x + 1)) <= lineWidth; ++x);
				v.addElement(textString.substring(0, x));
				textString = textString.substring(x);
			} else {
				v.addElement(textString.substring(0, y - 1));
				textString = textString.substring(y + 1);
				// The cut position carries over as the starting guess for the next width-based
				// cut.
				x = y + 1;
			}
		}
		String[] temp = new String[v.size()];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = v.elementAt(i).toString().trim();
		}
		return temp;
	}
	
	/**
	 * Edges are inclusive, so x 0 and width 10 accept px 0 through 10.
	 */
	public static boolean pointInRect(int px, int py, int x, int y, int width, int height) {
		if(px >= x && px <= x + width && py >= y && py <= y + height) return true;
		return false;
	}
	
	/**
	 * old is {x, y, width, height}; transforms 1, 3, 5 and 7 swap width and height. Case 2 maps
	 * {2,3,4,5} to {-6,-8,4,5}, and an unknown transform gives all zeros.
	 */
	public static int[] transformRegion(int[] old, int transform) {
		int[] result = new int[4];
		int newX = 0, newY = 0, newW = 0, newH = 0;
		int oldX = old[0], oldY = old[1], oldW = old[2], oldH = old[3];
		switch (transform) {
		case 0:
			newX = oldX;
			newY = oldY;
			newW = oldW;
			newH = oldH;
			break;
		case 1:
			newX = -(oldY + oldH);
			newY = oldX;
			newW = oldH;
			newH = oldW;
			break;
		case 2:
			newX = -(oldX + oldW);
			newY = -(oldY + oldH);
			newW = oldW;
			newH = oldH;
			break;
		case 3:
			newX = oldY;
			newY = -(oldX + oldW);
			newW = oldH;
			newH = oldW;
			break;
		case 4:
			newX = -(oldX + oldW);
			newY = oldY;
			newW = oldW;
			newH = oldH;
			break;
		case 5:
			newX = -(oldY + oldH);
			newY = -(oldX + oldW);
			newW = oldH;
			newH = oldW;
			break;
		case 6:
			newX = oldX;
			newY = -(oldY + oldH);
			newW = oldW;
			newH = oldH;
			break;
		case 7:
			newX = oldY;
			newY = oldX;
			newW = oldH;
			newH = oldW;
			break;
		}
		result[0] = newX;
		result[1] = newY;
		result[2] = newW;
		result[3] = newH;
		return result;
	}
	
}
