import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

// Stand-in for the SMS purchase SDK. It always answers unpaid: nothing in the game sets paid.
public final class PromptDialog {
	public static boolean paid;

	public static boolean show(MIDlet midlet, Canvas canvas, String text, String a, String b, String c, String d, int n) {
		return paid;
	}

	public static void grant(String id, int n) {
	}
}
