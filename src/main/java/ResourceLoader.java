/*
 * Loads images and text lines from the jar, turning any failure into a RuntimeException that
 * carries the path, and splits text into trimmed fields.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ResourceLoader {
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			throw new RuntimeException(path);
		}
	}

	public static String[] loadLines(String path) {
		try {
			InputStream in = ResourceLoader.class.getResourceAsStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;) {
				bytes.write(b);
			}
			in.close();
			// Each line is trimmed, so carriage returns from CRLF files are dropped.
			return split(new String(bytes.toByteArray(), "UTF-8").trim(), '\n');
		} catch (Exception e) {
			throw new RuntimeException(path);
		}
	}

	public static String[] split(String text, char separator) {
		Vector parts = new Vector();
		// start <= length keeps the piece after the last separator: a trailing separator adds an
		// empty field, and empty text gives one empty field.
		for (int start = 0, end; start <= text.length(); start = end + 1) {
			end = text.indexOf(separator, start);
			end = end < 0 ? text.length() : end;
			parts.addElement(text.substring(start, end).trim());
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
