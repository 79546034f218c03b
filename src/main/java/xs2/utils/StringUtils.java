/*
 * String helpers for blank checks, URL decoding and stripping plus, space and dash characters. A
 * further pair renders the links in a TextView as clickable text without underlines.
 */
package xs2.utils;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.net.URLDecoder;

public class StringUtils {

	/**
	 * Whitespace-only strings count as empty because of the trim.
	 */
	public static boolean isNullOrEmpty(String str) {
		
		return (str == null || str.trim().compareTo("") == 0);
	}
	
	/**
	 * True for a null or zero-length array, and also when any single element is null or blank.
	 */
	public static boolean isNullOrEmpty(String[] strArray) {
		
		if(strArray == null || strArray.length == 0) {
			
			return true;
		}
		
		for (int i = 0; i < strArray.length; i++) {
			
			if(isNullOrEmpty(strArray[i])) {
				
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Decodes as UTF-8; malformed escapes give "", and blank input comes back unchanged.
	 */
	public static String decodeURL(String url) {
		
		if(!isNullOrEmpty(url)) {
			
			try {
				url = URLDecoder.decode(url, "UTF-8");
			} catch (Exception e) {

				url = "";
			}
		}
		
		return url;
	}

    /**
     * Returns null when either argument is null; link and label are inserted unescaped.
     */
    public static String htmlLinkWrapper(String link, String label) {
        String s = null;
        if (link != null && label != null) {
            StringBuffer strLink = new StringBuffer();
            strLink.append("<a href=\"");
            strLink.append(link);
            strLink.append("\">");
            strLink.append(label);
            strLink.append("</a>");
            s = strLink.toString();
        }
        return s;
    }

    /**
     * The cast requires the view's text to be Spannable. Each URLSpan is replaced over the same
     * range by one with the same URL, and the movement method keeps the links clickable.
     */
    public static void stripUnderlines(TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        Spannable s = (Spannable)textView.getText();
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span: spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

    /**
     * Draws like a normal link but turns the underline off after the default styling.
     */
    public static class URLSpanNoUnderline extends URLSpan {

        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    public static String removeSpaces(String str) {
        if (!isNullOrEmpty(str)) {
            return str.replaceAll(" ", "");
        }
        return str;
    }

    /**
     * Only a leading plus is removed, then every space and dash, so "+1 555-0100" becomes
     * "15550100".
     */
    public static String sanitizeString(String str) {
        if (!isNullOrEmpty(str)) {
            if (str.startsWith("+")) {
                str = str.substring(1);
            }
            str = str.replaceAll(" ", "");
            str = str.replaceAll("-", "");
        }
        return str;
    }
}
