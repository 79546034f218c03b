package xs2;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import xs2.utils.UtilityHelper;

public class Properties {
	
	protected Hashtable hashValues;
	
	public Properties() {
		hashValues = new Hashtable();
	}
	
	/**
	 * Reads "name:value" lines split on LF. Only the first ':' ends the name, so later
	 * colons stay in the value. Lines with no colon or an empty name are dropped. Trimming removes
	 * a trailing CR. A later duplicate name overwrites an earlier one. On end of stream (-1) the
	 * last line is flushed even without a newline. A read error keeps what was parsed so far, and
	 * the stream is always closed.
	 */
	public void parse(InputStream stream) {
		try {
			int i;
			StringBuffer name = new StringBuffer();
			StringBuffer value = new StringBuffer();
			boolean inName = true;
			do {
				i = UtilityHelper.getUTF8Char(stream);			
				if((i == '\n') || i == -1) {
					if (!inName && (name.length() != 0)) {
						String nameStr = name.toString().trim();
						String valueStr = value.toString().trim();
						if(name != null) {
							if(valueStr == null) valueStr = "";
							hashValues.put(nameStr, valueStr);
						}
					}
					inName = true;
					name.setLength(0);
					value.setLength(0);
				} else if (inName) {
					if(i == ':') inName = false;
					else {
						name.append((char) i);
					}
				} else {
					value.append((char) i);
				}
			} while (i != -1);
			
		} catch (Exception e1) {
		} finally {
			try {
				UtilityHelper.inputStreamClose(stream);
			} catch (Exception e2) {
			}
		}
	}
		
	public String getPropertyString(String name, String defval) {
		String value = (String)hashValues.get(name);
		if(value == null) value = defval;
		return value;
	}
	
	/**
	 * Splits on delim, skipping leading, trailing and repeated delimiters, so no empty fields
	 * result. Example: "a,,b," gives {"a","b"}.
	 */
	public String[] getPropertyStrings(String name, String defval, char delim) {
		String strval = getPropertyString(name, defval);
		Vector data = new Vector(strval.length()/4);
		int i = 0;
		while((i < strval.length()) && (strval.charAt(i) == delim)) i++;
		while(i < strval.length()) {
			int j = strval.indexOf(delim, i);			
			if(j > i) {
				String subString = strval.substring(i, j);
				data.addElement(subString);
				i = j;
			} else if(j != i) {
				String subString = strval.substring(i);
				data.addElement(subString);
				break;
			} else {
				i++;
			}
		}
		
		String[] stringsArray = new String[data.size()];
		data.copyInto(stringsArray);
		return stringsArray;
	}

	/**
	 * Accepts "#RRGGBB" in hex or a decimal number, with alpha forced to opaque. Example:
	 * "#FF0000" gives 0xFFFF0000. Text that does not parse, including eight hex digits above
	 * 7FFFFFFF, returns defval.
	 */
	public int getPropertyColor(String name, int defval) {
		String value = getPropertyString(name, "");
		if(!value.equals("")) {
			try {
				if(value.charAt(0) == '#') {
					defval = 0xFF000000 | Integer.parseInt(value.substring(1).trim(), 16);
				} else {
					defval = 0xFF000000 | Integer.parseInt(value);
				}
			} catch(Exception x) {
			}
		}
		return defval;
	}

	public int getPropertyInteger(String name, int defval) {
		String value = getPropertyString(name, "");
		if(!value.equals("")) {
			try {
				if(value.charAt(0) == '#') {
					defval = Integer.parseInt(value.substring(1).trim(), 16);
				} else {
					defval = Integer.parseInt(value);
				}
			} catch(Exception x) {
			}
		}
		return defval;
	}
}
