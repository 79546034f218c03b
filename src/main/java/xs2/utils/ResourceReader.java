/*
 * Serves named resources from packed data files. The constructor reads an index from file
 * baseName+"0" that maps each name to an int locator. The locator's top byte picks a data file and
 * its low 24 bits give an offset in it. Each getter calls getResourceOffset, which loads that
 * whole file into cachedData, replacing the previously cached one. The getter then reads a 4-byte
 * big-endian size at the offset and returns the bytes after it as an array, stream, image or JSON
 * parser.
 */
package xs2.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import xs2.jsonpull.JSONParser;
import xs2.platform.XSImage;

public class ResourceReader {
	Hashtable hashIndex;
	protected String baseName;
	public String getBaseName(){
		return baseName;
	}
	protected ResourceReader() {}
	public ResourceReader(String baseName) {
		this.baseName = baseName;
		System.out.println(baseName);
		DataInputStream dIn = null;
		ByteArrayInputStream in = null; 
		try
		{	
			in = new ByteArrayInputStream(readWrappedData(baseName+"0"));
			dIn = new DataInputStream(in);
			// The index holds an int count, then that many pairs of a UTF name and an int locator.
			// If a read fails before hashIndex is created, hashIndex stays null and every lookup
			// reports the resource as missing.
			int count = dIn.readInt(); 
			hashIndex = new Hashtable(count);
			while(count>0)
			{
				String key = dIn.readUTF();
				int value = dIn.readInt();
				hashIndex.put(key,new Integer(value));
				count--;
			}
		}catch(Exception e)
		{
			System.out.println(baseName+" ??");
		}finally
		{
			try{
				in.close();
			}catch(Exception e){}
			try{
				dIn.close();
			}catch(Exception e){}
		}
	}
	public boolean exist(String resourceName) {
		if (hashIndex == null)
			return false;
		// lastCheckedURL and lastChekedValue are shared with getResourceOffset, so repeated
		// lookups of one name skip the table. An unknown name makes get return null, the
		// cast-and-unbox throws, and the catch stores -1.
		if(!lastCheckedURL.equals(resourceName))
		{
			lastCheckedURL=resourceName;
			try
			{
				lastChekedValue = ((Integer) hashIndex.get(resourceName)).intValue();
			} catch (Throwable t)
			{
				lastChekedValue = -1;
			}
		}
		
		return lastChekedValue != -1;
	}
	String lastCheckedURL = "";
	int lastChekedValue = -1;
	private int getResourceOffset(String resourceName) {
		try {
			if (hashIndex == null)
				return -1;
			if(!lastCheckedURL.equals(resourceName))
			{
				lastCheckedURL=resourceName;
				try
				{
					lastChekedValue = ((Integer) hashIndex.get(resourceName)).intValue();
				} catch (Throwable t)
				{
					lastChekedValue = -1;
				}
			}
			if(lastChekedValue==-1)
				return -1;
			// high byte selects the data file, low 24 bits are the offset inside it
			if(cachedFile != lastChekedValue>>>24)
			{
				cachedData=null;
				cachedFile = 0;
				cachedData = readWrappedData(baseName+(lastChekedValue>>>24));
				cachedFile = (lastChekedValue>>>24);
			}
			return lastChekedValue&0x00FFFFFF;
		} catch (Exception e) {
			cachedData=null;
			cachedFile = 0;
			return -1;
		}

	}
	int cachedFile;
	byte[] cachedData;

	/**
	 * Reads the big-endian size stored in the 4 bytes just before each resource's data.
	 */
	private int getSizeFromCache(int offset) {
		return ((cachedData[offset] & 0xFF) << 24) + ((cachedData[offset + 1] & 0xFF) << 16) + ((cachedData[offset + 2] & 0xFF) << 8) + (cachedData[offset + 3] & 0xFF);
	}

	public synchronized byte[] getResourceData(String resourceName) {
		int offset = getResourceOffset(resourceName);
		if (offset != -1) {
			try {
				int size = getSizeFromCache(offset);
				byte[] res = new byte[size];
				// The result is copied out, so the caller's array does not depend on later changes
				// to the cache.
				System.arraycopy(cachedData, offset + 4, res, 0, size);
				return res;
			} catch (Exception e) {
				Debug.debugThrowable("RR.gRD", e);
			}
		}
		return null;
	}

	public synchronized InputStream getResourceStream(String resourceName) {
		int offset = getResourceOffset(resourceName);
		if (offset != -1) {
			int size;
			try {
				size = getSizeFromCache(offset);
			} catch (Exception e) {
				Debug.debugThrowable("RR.gRS", e);
				return null;
			}
			try {
				// Unlike getResourceData, this wraps cachedData directly without copying.
				return new ByteArrayInputStream(cachedData, offset + 4, size);
			} catch (Exception e) {
			}
		}
		return null;
	}

    public synchronized XSImage getResourceImage(String resourceName) {
		int offset = getResourceOffset(resourceName);
        if (offset != -1)
        {
        	try
        	{
        		int size = getSizeFromCache(offset);
        		try
        		{
        			return XSImage.createImage(cachedData,  offset + 4, size);

        		} catch (Throwable t)
        		{
					Debug.debugThrowable("RR.gRI", t);
        			Log.w("ResourceReader.getResourceImage", t.getMessage());
        		}
        	} catch (Throwable e)
        	{
    			Log.w("ResourceReader.getResourceImage", e.getMessage());
        	}
        }
        return null;
    }
	
	/**
	 * Afterwards the next lookup of any file other than 0 reloads its data.
	 */
	public synchronized void clearBuffer(){
		cachedFile = 0;
		cachedData = null;
	}
    /**
     * The result has one slot per name; a missing or unreadable image leaves null in its slot.
     */
    public XSImage[] getResourceImages(String[] fileNames) {
        XSImage[] res = new XSImage[fileNames.length];

        for(int i=0; i<res.length; i++)
            res[i] = getResourceImage(fileNames[i]);
        return res;
    }	
	public synchronized JSONParser getResourceJSON(String resourceName) {
		int offset = getResourceOffset(resourceName);
		if (offset != -1) {
			int size;
			try {
				size = getSizeFromCache(offset);
				try {
					return new JSONParser(cachedData, offset + 4, size);
				} catch (Exception e) {
					Debug.debugThrowable("RR.gRJ", e);
				}
			} catch (Exception e) {
			}
		}
		return null;
	}
    /**
     * Holds the last combined ".pack" file read, so entries of the same pack do not reload it.
     */
    String uncompressedLastName = null;
    byte[] uncompressed = null;
	private byte[] readWrappedData(String fileName) {

	    	  // Example: "res.pack2" gives fn "res.pack" and index 2. With baseName "res.pack",
	    	  // the index file "res.pack0" is entry 0. A non-numeric suffix leaves index 0.
	    	  int i = fileName.indexOf(".pack");
	          int index=0;

	          if ( i!=-1 ) {
	             try {
	            	 index = Integer.parseInt( fileName.substring(i+5) );
	             } catch (Throwable t) {}
	          }
		
	          if ( i!=-1 ) {
	        	  //единый файл
	        	    	  		  
		    	 String fn = fileName.substring(0, i+5);
		    	 if ( uncompressedLastName == null || !fn.equals( uncompressedLastName )) {
				         uncompressedLastName = fn;
					  		 uncompressed = UtilityHelper.readWrappedData(uncompressedLastName);
				 }
		   
		    	  	int i1=0;
		    	  	// Combined layout: an int entry count, then each entry as an int length
		    	  	// followed by its bytes. The loop skips earlier entries by their length. An
		    	  	// index at or past the count returns null.
		    	  	int elements = getIntFromDataIndex(uncompressed,i1);
		    	  	i1+=4;
		    	  	
		    	  	for( i=0; i<elements; i++ ) {
		    	  		int len = getIntFromDataIndex(uncompressed,i1);
		    	  		i1+=4;
		    	  		if ( i==index ) {
		    	  		  byte[] b=new byte[len];
		    	  		  System.arraycopy( uncompressed, i1, b , 0, len );
		    	  		  return b;
			    	    
		    	  		} else {
		    	  	  		
		    	  			i1+=len;  	  			
		    	    	}	    	  			    	  		
		    	  	}
		    	  	return null;
	          } else {
	        	  return UtilityHelper.readWrappedData(fileName);
	          }
	}

	/**
	 * Reads a big-endian int from four bytes starting at i1.
	 */
	private static int getIntFromDataIndex(byte[] uncompressed, int i1) {
		return  ((uncompressed[i1]&0xff)<<24)+
				((uncompressed[i1+1]&0xff)<<16)+
				((uncompressed[i1+2]&0xff)<<8)+
				(uncompressed[i1+3]&0xff);
	    	  		
	}

	
}
