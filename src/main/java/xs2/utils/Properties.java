/*
 * Reads "name:value" lines from a stream into a table and looks up strings by name. When a name is
 * absent, the lookup returns the name itself. Parsing runs from the constructor, and the stream is
 * closed afterwards whether or not reading fails.
 */
package xs2.utils;

import java.io.InputStream;
import java.util.Hashtable;

public class Properties
{
	Hashtable hashValues = new Hashtable();
	public Properties(InputStream is)
	{
		parse(is);
	}
	public void parse(InputStream is)
	{
		try{
			int i;
			StringBuffer name = new StringBuffer();
			StringBuffer value = new StringBuffer();
			// The first ':' switches to the value, so later colons stay in it: "a:b:c" stores a ->
			// "b:c".
			boolean inName = true;
			do{
				i = UtilityHelper.getUTF8Char(is);
				// End of stream also ends the last line, so a final line without a newline is
				// still stored; a line with no colon is dropped.
				if(i == '\n' || i == -1)
				{
					if(!inName && name.length()!=0)
					{
					String nameStr = name.toString().trim();
					String valueStr = value.toString().trim();
					if (name != null)
					{
						if(valueStr==null)
							valueStr = "";
						hashValues.put(nameStr,valueStr);
					}					
					}
					inName = true;
					name.setLength(0);
					value.setLength(0);
				}
				else
				{
					if(inName)
					{
						if( i == ':')
							inName = false;
						else
							name.append((char)i);
					}
					else
					{
						value.append((char)i);
					}
				}
			}while(i != -1);
		}catch(Exception e){
		}finally{
			try{
				UtilityHelper.inputStreamClose(is);
			}catch(Exception e){};
		}
				
	}
	public String getString(String msg)
	{
		String str = (String) hashValues.get(msg);
		if (str != null)
			return str;
		return msg;
	}
}
