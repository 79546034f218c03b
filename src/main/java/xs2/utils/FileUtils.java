/*
 * Writes a byte array to folderPath/filename, creating missing folders and replacing any existing
 * file, and returns whether the steps ran without an exception.
 */
package xs2.utils;

import com.ixtafen.kamobile.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {
	//---------------------------------------------
	// Class Methods
	//---------------------------------------------	
	public static boolean saveBytesToFile(byte[] data, String folderPath, String filename) {
		boolean result = false;
		
		 // Null data or an empty folder or file name returns false without touching the disk.
		 if(data!=null && !Utils.isNullOrEmpty(folderPath) && !Utils.isNullOrEmpty(filename)){
			 try {
				File folder = new File(folderPath);
				String fullpath = folderPath + "/" + filename;
				File file = new File(fullpath);

				if(!folder.isDirectory()){
					folder.mkdirs();
				}
				if(folder.isDirectory()){
					if(file.exists()){
						file.delete();
					}
					file.createNewFile();
				}
				if(file.exists()){
					//	Save the bytes to local storage
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(file);
						fos.write(data);
						fos.flush();
						
					} catch (Exception e) {
						// Rethrowing lets finally close the stream, and the outer catch turns the
						// failure into false.
						throw e;
					}
					finally{
						if (fos != null){
							fos.close();
						}
					}
				}
				
				// Also reached when the folder or file could not be created and nothing was
				// written.
				result = true;	
			} catch (Exception e) {
			}
		 }
		 
		return result;
	}
}
