/*
 * Loads a string table for one language from /langs.pack and decodes entries by index.
 * initMessages tries the requested language, then the last loaded one, then default, then en; it
 * swaps in the new tables if they were read, then resets langPrefix and rebuilds the standard
 * commands either way. Each entry holds a two-byte big-endian byte count followed by UTF-8 bytes.
 */
package xs2.utils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;

import xs2.CommandManager;

public class L10n{
	private static byte[] data;
	private static int offset;
	private static short[] offsets;
	protected static String lang="";//e.g. en, jp, default
	protected static String langPrefix = "";

	private static StringBuffer stringBuffer = new StringBuffer(100);

	public static String getCurrentLangPrefix(){
		return langPrefix;
	}

	public static synchronized void initMessages(String lang) {
		DataInputStream dis = null;

		ResourceReader reader = new ResourceReader("/langs.pack");

		short offsets[] = null;
		byte data[] = null;

		try {
			InputStream is = reader.getResourceStream("/"+lang+".lang");
			
			// Only a file that opens under the requested name records that name as lang.
			if(is!=null){
				L10n.lang = lang;
			}
			
			if(is==null){
				is = reader.getResourceStream("/"+L10n.lang+".lang");
			}
			
			if(is==null){
				is = reader.getResourceStream("/default.lang");
				
				if(is!=null){
					L10n.lang = "default";
				}
			}
			
			if(is==null){
				is = reader.getResourceStream("/en.lang");
				
				if(is!=null){
					L10n.lang = "en";
				}
			}
			
			// Layout: an int count of short offsets, then an int byte length and that many bytes;
			// the loop repeats because read may return fewer bytes than asked.
			dis = new DataInputStream(is);
			int num = dis.readInt();
			offsets = new short[num];
			for (int i = 0; i < num; i++) {
				offsets[i] = dis.readShort();
			}

			num = dis.readInt();
			data = new byte[num];
			int offset = 0;
			while (offset < data.length) {
				int read = dis.read(data, offset, data.length - offset);
				if (read < 0) {
					throw new EOFException();
				}
				offset += read;
			}
		} catch (Throwable t) {
			Debug.debugThrowable("L.iM", t);
		}finally{
			try{
				dis.close();
			}catch(Throwable e){
			}
		}

		// Both arrays must have been allocated for the swap, so a failure before that keeps the
		// previous tables.
		if (offsets != null && data != null) {
			L10n.data = data;
			L10n.offsets = offsets;
		}
		langPrefix = "/" +  L10n.lang + "/";
		CommandManager.initStandardCommands();
	}

	public synchronized static String __(int stringIndex) {
		String str;
		// Index 29 is LANG_SHORT in L10nKeysBase.
		if ( stringIndex == 29 && "jp".equals(lang)) {// short language name for Japanese is fixed
			str = "jp";
		} else {
			stringBuffer.setLength(0);
			try {
				// Masking reads the offset as unsigned, up to 65535; any exception, such as an
				// index with no tables loaded, yields an empty string.
				offset = offsets[stringIndex] & 0xffff;
				if (offset < data.length) {
					int count = (data[offset++] & 0xFF) << 8
					| (data[offset++] & 0xFF);
					int offsetLast = offset + count;

					while (offset < offsetLast) {
						int v = getUTF8Char();
						stringBuffer.append( (char) v);
					}
				}
			} catch (Throwable t) {
			}

			str = stringBuffer.toString();
		}
		return str;
	}

	/**
	 * Decodes one UTF-8 sequence at offset and moves past it: a lead byte below 128 is one byte,
	 * below 224 two, below 240 three, otherwise four.
	 */
	private static int getUTF8Char() {
		int c = data[offset++] & 0xFF;

		if (c < 128) {
			// Code points are the same.

		} else if (c < 224) {
			// U+0080..U+07FF = 2 bytes
			c = ((c & 0x1F) << 6) | (data[offset++] & 0xFF & 0x3F);

		} else if (c < 240) {
			// U+0800..U+FFFF = 3 bytes
			c = ((c & 0x0F) << 12)
			| ((data[offset++] & 0xFF & 0x3F) << 6)
			| (data[offset++] & 0xFF & 0x3F);

		} else {
			// U+10000..U+1FFFFF = 4 bytes
			c = ((c & 0x07) << 18)
			| ((data[offset++] & 0xFF & 0x3F) << 12)
			| ((data[offset++] & 0xFF & 0x3F) << 6)
			| (data[offset++] & 0xFF & 0x3F);
		}

		return c;
	}

	public static String getCurrentLanguage(){
		return lang;
	}
}
