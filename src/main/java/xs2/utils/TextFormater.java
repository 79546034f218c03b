/*
 * Fills placeholders written as ${n} in a fixed format with the n-th element of a Vector. A
 * backslash copies the next character literally, and a $ not followed by { is kept.
 */
package xs2.utils;

import java.util.Vector;

public class TextFormater {

    String format;
    StringBuffer sb = new StringBuffer(80);
    StringBuffer sbTMP = new StringBuffer(20);

    public TextFormater(String format) {
        this.format = format;
    }

    /**
     * Each call reuses the instance buffers, so "Hi ${0}!" with ["Bob"] gives "Hi Bob!". A
     * placeholder with a non-number, a missing index or a null element is dropped. An unclosed
     * placeholder, or a trailing backslash or $, ends the output at that point.
     */
    public String getString(Vector args) {
        sb.setLength(0);

        try {
            for (int i = 0; i < format.length(); i++) {
                char c = format.charAt(i);
                if (c == '\\') {
                    sb.append(format.charAt(++i));
                } else if (c == '$') {
                    if (format.charAt(++i) == '{') {
                        ++i;
                        sbTMP.setLength(0);
                    } else {
                        sb.append(c);
                        i--;
                        continue;
                    }
                    try {
                        while (true) {
                            c = format.charAt(i);

                            if (c == '}') {

                                int argn = Integer.parseInt(sbTMP.toString());

                                Object arg = args.elementAt(argn);

                                sb.append(arg.toString());

                                break;
                            }

                            sbTMP.append(c);
                            i++;
                        }
                    } catch (Throwable t) {
                    }
                } else {
                    sb.append(c);
                }
            }
        } catch (Throwable t) {
        }

        return sb.toString();
    }
}
