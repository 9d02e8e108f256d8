/*
 * String and stream helpers for a MIDP device: UTF-8 encoding, literal splitting and replacing,
 * XML escaping, word wrapping by pixel width with an LCDUI Font, reading a stream to its end, and
 * checking whether a class is present. wrapText and escapeXml are built on replaceAll, and readAll
 * backs WapRequest.readBody.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class StringUtils {
	public static byte[] toUtf8Bytes(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (Exception e) {
			// Falls back to the platform's default encoding when UTF-8 is not supported.
			return s.getBytes();
		}
	}

	/**
	 * Literal replacement scanned left to right, so matches never overlap: replaceAll("aaa", "aa",
	 * "b") finds index 0, appends "b", resumes at 2, finds nothing more and appends "a", giving
	 * "ba".
	 */
	private static String replaceAll(String str, String needle, String replacement) {
		int foundIndex = str.indexOf(needle);
		// The same instance comes back when the needle does not occur.
		if (foundIndex == -1) return str;

		StringBuffer result = new StringBuffer();
		int startIndex = 0;
		int needleLength = needle.length();

		while (foundIndex != -1) {
			result.append(str.substring(startIndex, foundIndex)).append(replacement);
			startIndex = foundIndex + needleLength;
			foundIndex = str.indexOf(needle, startIndex);
		}

		result.append(str.substring(startIndex, str.length()));
		return result.toString();
	}

	public static Vector split(String s, String delim) {
		// Null or empty input gives an empty vector rather than one empty element.
		if (s == null || s.length() == 0) {
			return new Vector();
		}

		return splitInternal(s, delim);
	}

	/**
	 * Empty pieces are kept: "a,,b" on "," gives "a", "", "b", and "a," gives "a", "" because the
	 * text after the last delimiter is always added.
	 */
	private static Vector splitInternal(String s, String delim) {
		Vector parts = new Vector();
		int foundIndex = 0;

		int delimIndex;
		while ((delimIndex = s.indexOf(delim, foundIndex)) != -1) {
			parts.addElement(s.substring(foundIndex, delimIndex));
			foundIndex = delimIndex + delim.length();
		}

		parts.addElement(s.substring(foundIndex));

		return parts;
	}

	public static String escapeXml(String s) {
		String result = s;
		// The ampersand goes first so the entities added by the later replacements are not escaped
		// again.
		result = replaceAll(result, "&", "&amp;");
		result = replaceAll(result, "'", "&apos;");
		result = replaceAll(result, "\"", "&quot;");
		result = replaceAll(result, "<", "&lt;");
		result = replaceAll(result, ">", "&gt;");
		return result;
	}

	public static String[] wrapText(String str, int maxWidth, Font font) {
		// No lines come back for null, empty or single-space text, or when the width cannot fit
		// one 'W' plus two pixels.
		if (str == null || str.length() == 0 || str.equals(" ") || maxWidth < font.charWidth('W') + 2) {
			return new String[0];
		}

		// Carriage returns are dropped so CRLF text splits only on LF.
		String copy = replaceAll(str, "\r", "");
		Vector wrapped = new Vector(3);
		char[] chars = copy.toCharArray();

		// Each newline ends a hard line; consecutive newlines leave empty lines in place.
		if (copy.indexOf('\n') >= 0) {
			int startIndex = 0;

			for (int i = 0; i < copy.length(); i++) {
				if (chars[i] == '\n') {
					wrapped.addElement(copy.substring(startIndex, i));
					startIndex = i + 1;
				}
			}

			wrapped.addElement(copy.substring(startIndex, copy.length()));
		} else {
			wrapped.addElement(copy);
		}

		int z;
		for (z = 0; z < wrapped.size(); z++) {
			String line = (String) wrapped.elementAt(z);

			// Lines narrower than maxWidth are kept whole.
			if (font.stringWidth(line) >= maxWidth) {
				int startIndex = 0;

				for (int i = 0; i < line.length(); i++) {
					// Grows a candidate one character at a time from startIndex until it reaches
					// maxWidth.
					if (font.stringWidth(line.substring(startIndex, i + 1)) >= maxWidth) {
						boolean brokeAtSpace = false;

						// Scans back from the overflowing character for a space or one of ',',
						// '-', '.', '/'; that character stays at the end of the first piece.
						for (int j = i; j > startIndex; j--) {
							char c = line.charAt(j);
							if (c == ' ' || (c >= ',' && c <= '/')) {
								brokeAtSpace = true;
								// The current element becomes the piece, the rest is inserted
								// after it, and z moves onto the rest so later breaks rewrite that
								// element.
								wrapped.setElementAt(line.substring(startIndex, j + 1), z);
								wrapped.insertElementAt(line.substring(j + 1), z + 1);
								z++;
								i = j + 1;
								startIndex = i;
								break;
							}
						}

						if (!brokeAtSpace) {
							// With no break character the cut falls two characters before the
							// overflow: from startIndex 0 with overflow at i = 10, the piece is
							// substring(0, 8) and measuring resumes at index 8.
							i -= 2;
							wrapped.setElementAt(line.substring(startIndex, i), z);
							wrapped.insertElementAt(line.substring(i), z + 1);
							startIndex = i;
							i += 1;
							z++;
						}
					}
				}
			}
		}

		String[] result = new String[wrapped.size()];
		wrapped.copyInto(result);
		return result;
	}

	// The buffer sizes are fixed; the size arguments are not used.
	public static byte[] readAll(InputStream inputStream, int bufferSize, int readChunkSize, int bufferGrowAmount) throws IOException {
		byte[] output = new byte[1024];
		int bytesRead = 0;
		byte[] buffer = new byte[1024];
		int chunkLength;

		while ((chunkLength = inputStream.read(buffer)) != -1) {
			int totalByteCount = bytesRead + chunkLength;
			byte[] newBuffer = output;

			// A chunk is at most 1024 bytes, so growing to bytesRead + 2048 always fits it: after
			// 1024 bytes, a 500-byte chunk gives a 3072-byte array.
			if (totalByteCount > output.length) {
				newBuffer = new byte[bytesRead + 2048];
				System.arraycopy(output, 0, newBuffer, 0, bytesRead);
			}

			output = newBuffer;
			System.arraycopy(buffer, 0, output, bytesRead, chunkLength);
			bytesRead += chunkLength;
		}

		// The array is trimmed to the bytes read; an empty stream yields a zero-length array.
		if (output.length == bytesRead) {
			return output;
		}

		byte[] newBuffer = new byte[bytesRead];
		System.arraycopy(output, 0, newBuffer, 0, bytesRead);
		return newBuffer;
	}

	public static boolean classExists(String className) {
		try {
			// Throwable is caught so linkage errors also count as the class being absent.
			Class.forName(className);
		} catch (Throwable e) {
			return false;
		}

		return true;
	}
}
