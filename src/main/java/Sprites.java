/*
 * Keeps sprite frames and texts in static tables that every caller shares. loadSprite fills a
 * sheet's frame array once, and drawSprite, drawSpriteFlipped, spriteWidth and spriteHeight index
 * into that array, so a sheet must be loaded before any of them use it. getText parses the text
 * resource on its first call and answers every later call from that table.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite sheets and texts. Frame f of sheet n is the image resource /n_f.png; the texts are the
 * index=text lines of /texts.txt.
 */
public class Sprites {

	private static Hashtable sheets = new Hashtable();
	private static Hashtable texts;

	// loads the frames of a sheet until one is missing; a loaded sheet stays as it is
	public static void loadSprite(int n) {
		Integer key = new Integer(n);
		if (sheets.containsKey(key)) {
			return;
		}
		Vector frames = new Vector();
		try {
			while (true) {
				// The number of frames loaded so far names the next file, so frames 0, 1 and 2 are
				// tried in turn. The first missing file makes createImage throw an IOException,
				// which ends the loop, and the frames loaded before it form the sheet.
				frames.addElement(Image.createImage("/" + n + "_" + frames.size() + ".png"));
			}
		} catch (IOException e) {
		}
		Image[] images = new Image[frames.size()];
		frames.copyInto(images);
		sheets.put(key, images);
	}

	public static void unloadSprite(int n) {
		// Once a sheet is removed it has to be loaded again before its frames can be drawn.
		sheets.remove(new Integer(n));
	}

	public static void loadSpriteRange(int from, int to) {
		for (int n = from; n <= to; n++) {
			loadSprite(n);
		}
	}

	private static Image frame(int n, int frame) {
		return ((Image[]) sheets.get(new Integer(n)))[frame];
	}

	public static void drawSprite(int n, int frame, Graphics g, int x, int y) {
		g.drawImage(frame(n, frame), x, y, Graphics.TOP | Graphics.LEFT);
	}

	// mirrored left-right
	public static void drawSpriteFlipped(int n, int frame, Graphics g, int x, int y) {
		Image image = frame(n, frame);
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static int spriteWidth(int n, int frame) {
		return frame(n, frame).getWidth();
	}

	public static int spriteHeight(int n, int frame) {
		return frame(n, frame).getHeight();
	}

	public static String getText(int i) {
		if (texts == null) {
			Hashtable read = new Hashtable();
			try {
				InputStream in = Sprites.class.getResourceAsStream("/texts.txt");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) != -1) {
					bytes.write(b);
				}
				in.close();
				String all = new String(bytes.toByteArray(), "UTF-8");
				int start = 0;
				while (start < all.length()) {
					int end = all.indexOf('\n', start);
					if (end < 0) {
						end = all.length();
					}
					// The first '=' found may lie on a later line, so it only counts when it comes
					// before this line's end and after at least one key character. A line such as
					// "7=abc" maps 7 to "abc", and a line without such an '=' is skipped.
					int split = all.indexOf('=', start);
					if (split > start && split < end) {
						read.put(new Integer(Integer.parseInt(all.substring(start, split))), all.substring(split + 1, end));
					}
					start = end + 1;
				}
			} catch (IOException e) {
			}
			// The table is set even after a read error, so whatever was parsed by then stays and
			// the resource is never read again.
			texts = read;
		}
		// An index with no line in the resource returns null.
		return (String) texts.get(new Integer(i));
	}
}
