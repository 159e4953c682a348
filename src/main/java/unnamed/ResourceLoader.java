/*
 * Loads game resources and wraps text for drawing. loadPackageHeader reads an index of entries
 * into parallel static arrays. loadImage, openDataStream and loadMidi look a name up with
 * findEntry and read that slice out of the package file whose name ends in the entry's suffix
 * number; when the name is absent they fall back to a resource at the jar root. midlet must be set
 * before any loader runs, and the header must be loaded first for package lookups to succeed.
 * wrapChars builds its result in the shared static wrappedLines, which resizeArray replaces as it
 * grows or trims it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class ResourceLoader {
	public final static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Working buffer and result of wrapChars; resizeArray assigns its grown or trimmed copies
	 * here, and each wrap call starts it afresh.
	 */
	public static String [] wrappedLines;
	public static Random random;
	private final static String resourcePackage = "EscapeBikini_Moto_V600";	//游戏资源包
	private final static String resourceHead = "EscapeBikini_Moto_V600_h";	//游戏资源头文件
	/**
	 * The four entry arrays are parallel: an index i from findEntry selects the name, byte length,
	 * byte offset and package suffix of one packed file.
	 */
	private static String [] entryNames;		//资源包中文件名称
	private static int [] entryLengths;			//资源包中文件长度
	private static int [] entryOffsets;			//资源包中文件偏移
	private static byte [] entrySuffixes;		//资源包中文件后缀
	private static int entryCount;				//文件总数量
	public static GameMidlet midlet;
	static {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		// Seeded from the clock, so randomInt sequences differ between runs.
		random = new Random(System.currentTimeMillis());
	}
	/**随机数*/
	public static int randomInt(int mod) {
		// The remainder keeps the sign of nextInt, so abs maps it into 0..mod-1; e.g. nextInt -7
		// with mod 5 gives -2, returned as 2. A mod of 0 throws ArithmeticException.
		return Math.abs (random.nextInt() % mod);
	}
	public static String[] wrapText(String text, int width, String symbol) {
		if (text == null) {
			return null;
		}
		// Null text returns null; otherwise the text is wrapped with smallFont and no Graphics.
		return wrapChars(text.toCharArray (), smallFont, width, null, symbol);
	}
	/**文本换行*/
	public static String[] wrapChars(char text [], Font font,
			int width, Graphics graphics, String symbol) {
		try {
			// A character equal to symbol ends the current line. Any other character is appended
			// while the line still measures narrower than width, and a character that would reach
			// width starts the next line, so breaks fall between characters, not words.
			final int txtLength = text.length;
			int arrayLength = 0;
			int space = 8;
			String tempStr = "";
			int i = 0;
			if (txtLength <= 0) {
				return null;
			}
			wrappedLines = null;
			if (graphics != null) {
				graphics.setFont (font);
			}
			// The initial size assumes about 8 pixels per character plus 5 spare slots: 30
			// characters at width 120 give 30*8/120+5 = 7 slots.
			wrappedLines = new String[txtLength * space / width + 5];
			for (i = 0; i < txtLength; i++) {
				if (arrayLength >= wrappedLines.length) {
					// resizeArray stores the one-slot-larger copy in wrappedLines itself, which
					// this loop reads next.
					resizeArray (wrappedLines, 1);
				}
				// Unused slots become "" so the final trim in resizeArray can recognize them as
				// empty trailing entries.
				if (wrappedLines[arrayLength] == null) {
					wrappedLines[arrayLength] = "";
				}
				if (charToString (text[i]).equals (symbol) != true) {
					String charStr = charToString (text[i]);
					// Width is measured on the candidate line including the new character, and it
					// must stay strictly below width.
					if (font.stringWidth (charStr + tempStr) < width) {
						tempStr = tempStr + charStr;
					} else {
						String renew = tempStr;
						tempStr = charStr;
						wrappedLines[arrayLength++] = renew;
					}
					continue;
				} else {
					if (charToString (text[i]).equals (symbol) == true) {
						wrappedLines[arrayLength++] = tempStr;
						tempStr = "";
						continue;
					}
				}
			}
			// Flushes the text collected after the last break or symbol.
			if (tempStr != "") {
				if (arrayLength >= wrappedLines.length) {
					resizeArray (wrappedLines, 1);
				}
				wrappedLines[arrayLength] = tempStr;
			}
			// A size above the array length selects the trim branch, so the result ends at the
			// last non-empty line.
			resizeArray(wrappedLines, wrappedLines.length + 1);
		} catch (Exception e) {
			// Any failure is logged, and whatever wrappedLines holds at that point is returned.
			System.out.println ("slip err:" + e);
		}
		return wrappedLines;
	}
	private static String charToString(char ch) {
		StringBuffer tempBuf = new StringBuffer();
		tempBuf.append(ch);
		return tempBuf.toString();
	}
	/** size大于数组长度时去掉末尾空行，否则将数组扩大size个元素 */
	private static void resizeArray(String[] oldArray, int size) {
		try {
			// Trim branch: counts trailing entries that are null or reference-equal to the "" or "
			// " literals and copies the rest; e.g. [a, b, "", null] becomes [a, b]. If there are
			// no such entries, nothing is replaced.
			if (size > oldArray.length) {
				int nullsize = 0;
				for (int i = oldArray.length - 1; i >= 0; i--) {
					if (oldArray[i] == null || oldArray[i] == ""
						|| oldArray[i] == " ") {
						nullsize++;
					} else {
						break;
					}
				}
				if (nullsize > 0) {
					String[] newArray;
					newArray = new String[oldArray.length - nullsize];
					for (int i = 0; i < newArray.length; i++) {
						newArray[i] = oldArray[i];
					}
					wrappedLines = null;
					wrappedLines = newArray;
					System.gc();
				}
			} else {
				// Grow branch: copies into an array size slots longer, with the new slots null.
				String[] newArray;
				newArray = new String[oldArray.length + size];
				for (int i = 0; i < oldArray.length; i++) {
					newArray[i] = oldArray[i];
				}
				wrappedLines = null;
				wrappedLines = newArray;
				System.gc();
			}
		} catch (Exception e) {
			System.out.println ("setArraySize err:" + e);
		}
	}
	/**
	 * Returns a new outer array one longer with data appended; the inner arrays are shared, not
	 * copied. A null xarray yields a one-element array.
	 */
	public static byte[][] appendArray(byte[][] xarray, byte[] data) {
		if (xarray == null) {
			xarray = new byte[1][];
			xarray[0] = data;
			return xarray;
		}
		byte[][] newarray = new byte[xarray.length + 1][];
		for (int i = 0; i < xarray.length; i++) {
			newarray[i] = xarray[i];
		}
		newarray[xarray.length] = data;
		System.gc();
		return newarray;
	}
	public static byte[][] removeArrayElement(byte[][] xarray, int index) {
		// Returns null rather than an empty array when removal would leave nothing, and also for a
		// null array or an index at or past the end.
		if (xarray == null || (xarray.length - 1) <= 0 || index >= xarray.length) {
			return null;
		}
		byte[][] newarray = new byte[xarray.length - 1][];
		int k = 0;
		// k advances only for kept elements, closing the gap and preserving order.
		for (int i = 0; i < xarray.length; i++) {
			if (i != index) {
				newarray[k++] = xarray[i];
			}
		}
		return newarray;
	}
	/**加载资源包开头信息*/
	public static void loadPackageHeader() {
		try {
			// Header layout: an int count, then for each entry a UTF name, an int length, an int
			// offset and one byte naming which package file holds it. On a read failure the error
			// is logged, and the arrays may stay unset or partly filled.
			DataInputStream in = new DataInputStream(midlet.getClass ().getResourceAsStream (resourceHead));
			entryCount = in.readInt ();
			entryNames = new String[entryCount];
			entryLengths = new int[entryCount];
			entryOffsets = new int[entryCount];
			entrySuffixes = new byte[entryCount];
			for(int i = 0; i < entryCount; i++){
				entryNames [i] = in.readUTF ();
				entryLengths[i] = in.readInt ();
				entryOffsets[i] = in.readInt ();
				entrySuffixes[i] = in.readByte ();
			}
			in.close ();
		} catch (Exception e) {
			System.out.println ("readPackageHeadFile err:" + e + ",filename=" + resourceHead);
		}
	}
	/**查找资源包中的文件*/
	private static int findEntry(String name) {
		try {
			// Linear exact-match scan in which the first duplicate name wins. With no header
			// loaded, entryNames is null and -1 is returned, which sends callers to the root
			// fallback.
			for(int i = 0; entryNames != null && i < entryNames.length; i++){
				if(entryNames[i].equals(name)){
					return i;
				}
			}
		} catch (Exception ex) {
		}
		return -1;
	}
	/**
	 * 从游戏根目录获取图片
	 */
	private static Image loadImageFromRoot(String filename) {
		Image img = null;
		try {
			// The leading slash makes the name absolute to the jar root.
			img = Image.createImage ("/" + filename);
		} catch (Exception e) {
			System.out.println ("getImage err:" + e + " filename="+ filename);
		}
		return img;
	}
	/**
	 * 读取图片
	 */
	public static Image loadImage(String filename) {
		Image img = null;
		int index = 0;
		// One leading '/' or '\' is stripped so the lookup compares the bare name.
		if (filename.charAt (0) == '/' || filename.charAt (0) == '\\') {
			filename = filename.substring (1);
		}
		try {
			if ((index = findEntry (filename)) >= 0) {
				// The suffix byte is appended as a decimal number, e.g. suffix 2 opens
				// EscapeBikini_Moto_V600.2.
				DataInputStream in = new DataInputStream (midlet.getClass ().getResourceAsStream (
								resourcePackage + "." + entrySuffixes[index]));
				// The entry starts offset bytes into that package file and spans length bytes; it
				// is read whole into memory before decoding.
				in.skipBytes (entryOffsets[index]);
				byte[] b = new byte[entryLengths[index]];
				in.readFully (b);
				in.close ();
				img = Image.createImage (b, 0, b.length);
				return img;
			} else {
				img = loadImageFromRoot(filename);
			}
		} catch (Exception e) {
			System.out.println ("getImage err:" + e + " filename=" + filename);
		}
		return img;
	}
	/**打开数据流*/
	public static DataInputStream openDataStream(String filename) {
		int index = 0;
		if ( filename.charAt (0) == '/' || filename.charAt (0) == '\\') {
			filename = filename.substring (1);
		}
		int sin = 10;
		try {
			// sin stays 10 until the lookup runs and then holds the index, so the error log shows
			// how far the method got.
			sin = index = findEntry (filename);
			if ( index >= 0 ) {
				DataInputStream in = new DataInputStream (midlet.getClass ().getResourceAsStream (
								resourcePackage + "." + entrySuffixes[index]));
				in.skipBytes (entryOffsets[index]);
				byte[] b = new byte[entryLengths[index]];
				in.readFully (b);
				in.close ();
				ByteArrayInputStream bt;
				// The slice is fully buffered, so the returned stream does not keep the package
				// file open.
				bt = new ByteArrayInputStream (b);
				DataInputStream data = new DataInputStream (bt);
				return data;
			} else {
				// Fallback reads the root resource directly.
				InputStream in = midlet.getClass ().getResourceAsStream ("/" + filename);
				DataInputStream data = new DataInputStream (in);
				return data;
			}
		} catch (Exception e) {
			System.out.println ("getDataInputStream err:" + e + " filename=" + filename + ",sin=" + sin);
		}
		return null;
	}
	/**加载音乐*/
	public static Player loadMidi( String filename ) {
		int index = 0;
		if ( filename.charAt (0) == '/' || filename.charAt (0) == '\\') {
			filename = filename.substring (1);
		}
		index = findEntry (filename);
		Player p = null;
		try {
			if( index >= 0 ){
				DataInputStream in = new DataInputStream (midlet.getClass ().getResourceAsStream (resourcePackage + "." + entrySuffixes[index]));
				in.skipBytes (entryOffsets[index]);
				byte[] b = new byte[entryLengths[index]];
				in.readFully (b);
				in.close ();
				ByteArrayInputStream bt;
				bt = new ByteArrayInputStream (b);
				// The player is created from the in-memory copy with type audio/midi; this method
				// does not realize or start it.
				p = Manager.createPlayer (bt, "audio/midi");
			} else {
				InputStream in = midlet.getClass ().getResourceAsStream ("/" + filename);
				p = Manager.createPlayer (in, "audio/midi");
			}
		} catch(Exception e) {
			System.out.println("getImage err:" + e + " filename="+ filename);
		}
		return p;
	}
	/***加载一组图片*/
	public static Image[] loadImages(String[] names) {
		if (names == null) {
			return null;
		}
		Image[] images = new Image[names.length];
		for (int i = 0; i < names.length; i++) {
			// Names are given without slash or extension: "bg" becomes "/bg.png", and loadImage
			// strips the slash again. A failed load leaves a null slot.
			images[i] = loadImage("/" + names[i] + ".png");
		}
		return images;
	}
}
