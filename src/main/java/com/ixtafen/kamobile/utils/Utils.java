package com.ixtafen.kamobile.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Calendar;

public class Utils {

	public final static String DATE_SEPARATOR="-";

	/**
	 * Copy the content from a {@link InputStream} to a {@link OutputStream}
	 * 
	 * @param is - {@link InputStream}
	 * @param os - {@link OutputStream}
	 */
	public static void CopyStream(InputStream is, OutputStream os){
		try {
			byte[] buffer = new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read returns -1. Errors stop the copy silently, and
			// neither stream is closed here.
			while((len = is.read(buffer, 0, buffer.length)) != -1){
				os.write(buffer, 0, len);
			}
		} catch(Exception e) {}
	}

	/**
	 * {@link Utils#isNullOrEmpty(String)} check a string is empty or not.
	 * @param s - string to be checked
	 * @return true if string is null or empty, false if it is not null or empty
	 */
	public static boolean isNullOrEmpty(String s){
		return s == null || s.length() == 0 || s.compareTo("") == 0;
	}
	
	/**
	 * {@link Utils#isNullOrEmpty(String[])} check an array of strings is null or not, and if one of the indexes in the array is null or empty.
	 * @param s - array of strings to be checked
	 * @return true if array of string is null or one of the indexes is null or empty, else will return false
	 */
	public static boolean isNullOrEmpty(String[] s){
		// Returns true if the array is empty or any element is null or empty.
		if(s == null || s.length == 0) return true;
		
		for (int i=0; i<s.length; i++){
			if(isNullOrEmpty(s[i])) return true;
		}
		
		return false;
	}
	
	/**
	 * {@link Utils#getCurrentDateString()} gets current date and returns it in format DD-MM-YYYY HH:MM, with a zero-based month.
	 * @return a String containing current date
	 */
	public static String getCurrentDateString(){
		// Day and hour are not padded and the month is zero-based; only minutes are padded. For
		// example, March at 9:07 on day 5 gives "5-2-<year> 9:07".
		Calendar cal = Calendar.getInstance();

		StringBuffer date = new StringBuffer();
		date.append(cal.get(Calendar.DAY_OF_MONTH));
		date.append(DATE_SEPARATOR);
		date.append(cal.get(Calendar.MONTH));
		date.append(DATE_SEPARATOR);
		date.append(cal.get(Calendar.YEAR));
		date.append(" ");
		date.append(cal.get(Calendar.HOUR_OF_DAY));
		date.append(":"); 
		int minutes = cal.get(Calendar.MINUTE);
		if(minutes <= 9) date.append("0");
		date.append(minutes);
		
		return date.toString();
	}
	
	/**
	 * {@link Utils#getDateFromMilis(long, String)} uses the time in milliseconds to create a {@link Calendar} and return the date in format DD-MM-YYYY.
	 * 
	 * @param milis - time in milliseconds
	 * @param separator - what is gonna separate day, month and year. If NULL or Empty, the default separator is used
	 * @return a String with the date represented by the time in milliseconds 
	 */
	public static String getDateFromMilis(long milis, String separator){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(milis);
		
		StringBuffer dateStr = new StringBuffer();
		if(Utils.isNullOrEmpty(separator)) separator = DATE_SEPARATOR; 
		int dateAux = cal.get(Calendar.DAY_OF_MONTH); 
		if(dateAux < 10) dateStr.append(0); 
		dateStr.append(dateAux);
		dateStr.append(separator); 
		dateAux = cal.get(Calendar.MONTH);
		// The test runs on the zero-based month before adding 1, so September (8) becomes "09" and
		// October (9) becomes "10".
		if(dateAux < 9) dateStr.append(0); 
		dateStr.append(dateAux + 1);
		dateStr.append(separator); 
		dateStr.append(cal.get(Calendar.YEAR));
		return dateStr.toString();
	}
	
	/**
	 * {@link Utils#getDateTimeFromMilis(long, String)} uses the time in milliseconds to create a {@link Calendar} and return the date and time in format DD-MM-YYYY HH:MM:SS.
	 * 
	 * @param milis - time in milliseconds
	 * @param separator - what is gonna separate day, month and year. If NULL or Empty, the default separator is used
	 * @return a String with the date and time represented by the time in milliseconds
	 */
	public static String getDateTimeFromMilis(long milis, String separator){
		StringBuffer strBuff = new StringBuffer(getDateFromMilis(milis, separator));

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(milis);
		
		strBuff.append(" ");
		
		int dateAux = cal.get(Calendar.HOUR_OF_DAY);
		if(dateAux < 10) strBuff.append(0);
		strBuff.append(dateAux);
		strBuff.append(":");
		
		dateAux = cal.get(Calendar.MINUTE);
		if(dateAux < 10) strBuff.append(0);
		strBuff.append(dateAux);
		strBuff.append(":");

		dateAux = cal.get(Calendar.SECOND);
		if(dateAux < 10) strBuff.append(0);
		strBuff.append(dateAux);
		
		return strBuff.toString();
	}
	
	/**
	 * Returns "" when the input has no digits, and null only for null input.
	 */
	public static String getOnlyNumerics(String str) {
		
	    if (str != null) {
	        StringBuffer strBuff = new StringBuffer();
	        char c;

	        for (int i = 0 ; i < str.length() ; i++) {
	            c = str.charAt(i);
	            
	            if (Character.isDigit(c)) {
	                strBuff.append(c);
	            }
	        }
	        
	        return strBuff.toString();
	    }
	    
	    return null;
	}
	
	/**
	 * A decoding failure returns "", not the input. Null or empty input is returned as is.
	 */
	public static String decodeURL(String str){
		if(!Utils.isNullOrEmpty(str)){
			try {
				str =  URLDecoder.decode(str, "UTF-8");
			} catch (Exception e) {
				str = "";
			}
		}
		return str;
	}
	
	/**
	 * getRealPathFromURI API is responsible to return the file path in the system
	 * file with the uri that is passed
	 * */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		// Expects the query to return at least one row that has the MediaStore DATA column.
		Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
		cursor.moveToFirst();
		int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		String result = cursor.getString(idx);
		cursor.close();
		return result;
	}
	
	/**
	 * Segments that contain stringtobold, trimmed and compared case-insensitively, are wrapped in
	 * <b> tags. splitsequence is split as a regex but rejoined literally. For example, "a,b" with
	 * "B" and "," gives "a,<b>b</b>". split drops trailing empty segments.
	 */
	public static String makeItBold(String text, String stringtobold, String splitsequence){
		String result = text;
		String[] splitstr;

		if(!(isNullOrEmpty(new String[]{text, stringtobold}))){

			if(splitsequence != null){			
				splitstr = text.split(splitsequence);
			}else{
				splitstr = new String[] {text};
			}
			
			if(splitstr != null){
				int size = splitstr.length;
				StringBuffer aux = new StringBuffer();
				String s = stringtobold.trim().toUpperCase();
				for(int i=0; i<size; i++){
					if(splitstr[i].toUpperCase().contains(s)){
						splitstr[i] = "<b>" + splitstr[i]+ "</b>";
					}
					aux.append(splitstr[i]);
					if(i < size - 1){
						aux.append(splitsequence);
					}
				}
				
				result = aux.toString();
			}
			
		}
		
		return result;
	}
	
	public static boolean getBooleanFromString(String boolStr){
		// Only the exact string "1" is true.
		return !isNullOrEmpty(boolStr) && boolStr.compareTo("1") == 0;
	}

	/**
	 * null or a non-integer string gives false.
	 */
	public static boolean isParsableToInt(String substring) {
		boolean result = false;

		try {
			Integer.parseInt(substring);
			result = true;
		} catch (Throwable t) {}
		
		return result;
	}
	
}
