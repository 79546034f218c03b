/*
 * Pulls JSON events one at a time from a window of UTF-8 bytes, and offers helpers that build
 * Hashtable and Vector trees from those events. next() reads characters through getUTF8Char and
 * getNextUTF8Index, then dispatches on the current state. It keeps the text of a key, string,
 * number or literal in one shared buffer, which getString, getLong and getNumber read until a
 * later parse call clears it. Nesting is tracked by a stack of saved states whose size is the
 * depth, and JSONEnumeration uses that depth with seekLevel and peekNext to step over values a
 * caller did not read. Every call moves the single shared position, so reads must follow document
 * order.
 */
package xs2.jsonpull;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class JSONParser {

    /**
     * Public event constants.
     */

    public static final int END_DOCUMENT = 0;
    /**
     * Event codes for structural tokens equal the JSON characters themselves, which lets
     * JSONEnumeration compare a peeked character directly with END_OBJECT or END_ARRAY.
     */
    public static final int START_OBJECT = '{';
    public static final int END_OBJECT = '}';
    public static final int START_ARRAY = '[';
    public static final int END_ARRAY = ']';
    public static final int STRING = 'a';
    public static final int NUMBER = 'n';
    public static final int KEY = 'k';
    public static final int BOOLEAN = 'b';
    public static final int NULL = '0';

    int lastEvent;

    /**
     * Bytes are read from dataArray[dataOffset .. dataOffset + dataCount). pos is relative to
     * dataOffset and runs from 0 to dataCount, and at dataCount the data reads as character 0.
     */
    private byte[] dataArray;
    private int dataOffset;
    private int dataCount;
    private int pos;

    /**
     * The current state decides how the next character is read; STATE_AFTER_END is entered once
     * END_DOCUMENT has been returned.
     */
    private int state;
    private final static int STATE_END = 1;
    private final static int STATE_VALUE = 2;
    private final static int STATE_ARRAY = 3;
    private final static int STATE_OBJECT = 4;
    private final static int STATE_AFTER_END = 5;

    private final static int MAX_STACK_SIZE = 128;

    /**
     * Holds the saved outer states; stateStackSize is the nesting depth reported by getLevel. More
     * than 128 pushes make the array store throw ArrayIndexOutOfBoundsException.
     */
    private int[] stateStackArray = new int[MAX_STACK_SIZE];
    private int stateStackSize = 0;

    /**
     * Text of the last key, string, number or literal; each parse method clears it before filling
     * it again.
     */
    private StringBuffer string;

    public JSONParser(byte[] data) {

        dataArray = data;
        dataOffset = 0;
        dataCount = data.length;
        pos = 0;
        state = STATE_END;
        // Saves STATE_END beneath STATE_VALUE, so depth starts at 1. Once the top-level value is
        // complete, popState returns to STATE_END and the following next() yields END_DOCUMENT.
        pushAndSetState(STATE_VALUE);
        string = new StringBuffer(128);
    }

    /**
     * Same setup as the other constructor, but only count bytes starting at offset are read;
     * positions stay relative to offset.
     */
    public JSONParser(byte[] data, int offset, int count) {

        dataArray = data;
        dataOffset = offset;
        dataCount = count;
        pos = 0;
        state = STATE_END;
        pushAndSetState(STATE_VALUE);
        string = new StringBuffer(128);
    }

    public int getLastEvent() {

        return lastEvent;
    }

    /*
     * Return an event constant and initialize internal variables
     * pointing to the data section depending on the event value
     */

    public int next() {

        int c1;
        int r = 0;

        // At the end of the data this is 0. STATE_END ignores the character, while every other
        // state throws an Error on a character it cannot accept.
        c1 = nextNonSpace();
        // Trace for {"a":1}: '{' sets STATE_OBJECT at depth 1; the key "a" pushes STATE_OBJECT and
        // enters STATE_VALUE at depth 2; 1 pops back to STATE_OBJECT at depth 1; '}' pops to
        // STATE_END at depth 0; the next call returns END_DOCUMENT.
        switch (state)
        {
            // Any call after this reaches STATE_AFTER_END and throws.
            case STATE_END:
                r = END_DOCUMENT;
                state = STATE_AFTER_END; // synthetic state to detect data after end
                lastEvent = END_DOCUMENT;
                break;
            case STATE_VALUE: // actually 'next after ":"'
                switch (c1)
                {
                    // '{' and '[' replace STATE_VALUE without pushing, so the depth stays the same
                    // and the state saved below is what the closing bracket later pops back to.
                    case '{':
                        r = START_OBJECT;
                        state = STATE_OBJECT;
                        lastEvent = START_OBJECT;
                        break;
                    case '[':
                        r = START_ARRAY;
                        state = STATE_ARRAY;
                        lastEvent = START_ARRAY;
                        break;
                    // A scalar completes the value, so popState returns to the enclosing object,
                    // or to STATE_END at top level.
                    case '"':
                        parseString();
                        r = STRING;
                        popState();
                        lastEvent = STRING;
                        break;
                    default:
                        if ((c1 >= '0' && c1 <= '9') || c1 == '-' || c1 == '+' || c1 == '.')
                        {
                            // nextNonSpace already moved past the first character. Stepping pos
                            // back one byte lets parseNumber read it again, which relies on that
                            // character being single-byte ASCII.
                            pos--;
                            parseNumber();
                            lastEvent = NUMBER;
                            r = NUMBER;
                            popState();
                        }
                        else if (c1 == 'f' || c1 == 'F' || c1 == 't' || c1 == 'T')
                        {
                            pos--;
                            parseBoolean();
                            r = BOOLEAN;
                            popState();
                            lastEvent = BOOLEAN;
                        }
                        else if (c1 == 'n' || c1 == 'N')
                        {
                            pos--;
                            // Matches "null" regardless of case; a mismatch throws an Error.
                            if (!parseBooleanString("null"))
                            {
                                throw new Error("expected null");
                            }
                            r = NULL;
                            popState();
                            lastEvent = NULL;
                        }
                        else
                        {
                            throw new Error(c1 + " " + (char) (c1));
                        }
                }
                break;
            // Inside an array a comma before an element is skipped. The opening '[' was consumed
            // by the event that entered this state.
            case STATE_ARRAY:
                if (c1 != ']')
                {
                    if (c1 == ',')
                    {
                        c1 = nextNonSpace();
                    }
                }
                switch (c1)
                {
                    // An 'n' is checked against the following "ull". On a match, pos ends just
                    // past the last 'l', and the inner break leaves the switch with NULL without
                    // changing state, so the array continues.
                    case 'n':
                        if (c1 == 'n' || c1 == 'N')
                        {
                            c1 = getUTF8Char(pos);
                            if ('u' == c1)
                            {
                                c1 = getUTF8Char(pos = getNextUTF8Index(pos));
                                if ('l' == c1)
                                {
                                    c1 = getUTF8Char(pos = getNextUTF8Index(pos));
                                    if ('l' == c1)
                                    {
                                        r = NULL;
                                        pos = getNextUTF8Index(pos);
                                        break;
                                    }
                                }
                            }
                        }
                        if ((c1 < '0' || c1 > '9') && c1 != '-' && c1 != '+' && c1 != '.')
                        {
                            throw new Error("unexpected in array " + c1);
                        }
                        // fall through to number
                    case '+':
                    case '-':
                    case '.':
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        // Backs up to the first digit or sign so parseNumber reads the whole
                        // token. The array state is kept here, whereas STATE_VALUE pops.
                        pos--;
                        parseNumber();
                        r = NUMBER;
                        lastEvent = NUMBER;
                        break;
                    case 't':
                    case 'f':
                        pos--;
                        parseBoolean();
                        r = BOOLEAN;
                        lastEvent = BOOLEAN;
                        break;
                    case '"':
                        parseString();
                        r = STRING;
                        lastEvent = STRING;
                        break;
                    // Nested containers push STATE_ARRAY, so their closing token pops back here;
                    // each one raises the depth by one.
                    case '{':
                        pushAndSetState(STATE_OBJECT);
                        r = START_OBJECT;
                        lastEvent = START_OBJECT;
                        break;
                    case '[':
                        pushAndSetState(STATE_ARRAY);
                        r = START_ARRAY;
                        lastEvent = START_ARRAY;
                        break;
                    // The closing bracket pops to the state that was saved when the array was
                    // entered.
                    case ']':
                        r = END_ARRAY;
                        popState();
                        lastEvent = END_ARRAY;
                        break;
                    default:
                        throw new Error("unexpected in array " + c1);
                }
                break;

            case STATE_OBJECT:
                // A comma between members is skipped; after it, anything other than '}' or '"'
                // throws an Error.
                if (c1 == ',')
                {
                    c1 = nextNonSpace();
                }
                if (c1 == '}')
                {
                    r = END_OBJECT;
                    popState();
                    lastEvent = END_OBJECT;
                }
                else if (c1 == '"')
                {
                    // The key text stays in the buffer for getString, and ':' must follow it,
                    // possibly after white space.
                    parseString();
                    c1 = nextNonSpace();
                    if (c1 != ':')
                    {
                        throw new Error("expected ':', got '" + c1 + "'");
                    }
                    // Pushing STATE_OBJECT beneath STATE_VALUE raises the depth by one until the
                    // value's popState, or its closing bracket, brings it back.
                    pushAndSetState(STATE_VALUE);
                    lastEvent = KEY;
                    r = KEY;
                }
                else
                {
                    throw new Error("not expected: " + c1);
                }
                break;

            case STATE_AFTER_END:
                throw new ArrayIndexOutOfBoundsException("next(): End already reached");
            default:
                throw new Error("lexical error: " + c1);
        }
        return r;
    }

    /*
     * Get the string data associated with the current event
     */

    public String getString() {

        // After a structural event such as START_OBJECT this still returns the text of the
        // previous key or value, because only the parse methods touch the buffer.
        return string.toString();
    }

    /*
     * Get the long associated with the current event
     */
    public long getLong() {
        // Trims because parseNumber keeps any spaces, tabs and newlines that follow the digits. A
        // value containing '.', 'e' or 'E' makes parseLong throw NumberFormatException.
        return Long.parseLong(string.toString().trim());
    }

    /*
     * Get the number associated with the current event: a Long, or a Double where it has a
     * fraction or exponent
     */
    public Object getNumber() {
        try
        {
            // Tries an integer first. For example, "42" becomes Long 42, while "1.5" fails
            // Long.parseLong and is returned as Double 1.5; a value outside the long range also
            // falls through to Double.
            return new Long(getLong());
        }
        catch (NumberFormatException e)
        {
            return new Double(string.toString().trim());
        }
    }

    /*
     * Seek in objects or arrays
     */

    void seekLevel(int level) {

        // Consumes events until the depth drops to level, skipping the rest of any nested value
        // the caller left unread. When level is at or above the current depth, this does nothing.
        while (getLevel() > level)
        {
            next();
        }
    }

    /*
     * Read the next character that is not white space and move past it; 0 at the end of the data
     */

    private int nextNonSpace() {

        int c;
        do
        {
            // Every code point at or below ' ' counts as white space. The loop stops on the 0 that
            // getUTF8Char returns at the end, which leaves pos at dataCount.
            c = getUTF8Char(pos);
            pos = getNextUTF8Index(pos);
        }
        while (c != 0 && c <= ' ');
        return c;
    }

    /*
     * Check the next event index without progressing past anything but white space
     */

    int peekNext() {

        // Skips white space but leaves pos on the character it returns, so the following next()
        // reads that character again; at the end of the data this returns 0.
        while (pos < dataCount && getUTF8Char(pos) <= ' ')
        {
            pos = getNextUTF8Index(pos);
        }
        return getUTF8Char(pos);
    }

    /*
     * Return the current depth
     */

    int getLevel() {

        // The top-level value has depth 1. Each key inside an object, and each container opened
        // inside an array, adds one.
        return stateStackSize;
    }

    /*
     * Internal parse methods
     */

    private void parseString() {
        // Called after the opening quote has been consumed. It collects code points up to the
        // closing quote or the end of the data, whichever comes first.
        string.setLength(0);
        while (pos < dataCount)
        {
            int c2 = getUTF8Char(pos);
            pos = getNextUTF8Index(pos);
            if (c2 == '"')
            {
                break;
            }
            if (c2 == '\\')
            {
                if (pos < dataCount)
                {
                    c2 = getUTF8Char(pos);
                    pos = getNextUTF8Index(pos);
                    switch (c2)
                    {
                        case 'b':
                            c2 = '\b';
                            break;
                        case 't':
                            c2 = '\t';
                            break;
                        case 'n':
                            c2 = '\n';
                            break;
                        case 'f':
                            c2 = '\f';
                            break;
                        case 'r':
                            c2 = '\r';
                            break;
                        case 'u':
                            int c5 = 0;
                            try
                            {
                                StringBuffer sbu = new StringBuffer(4);
                                for (int c = 4; c-- > 0; )
                                {
                                    sbu.append((char) this.getUTF8Char(pos++));
                                }
                                c5 = Integer.parseInt(sbu.toString(), 16);
                            }
                            catch (Exception e)
                            {

                            }
                            c2 = (char) c5;
                            break;
                        case '"':
                        case '\\':
                        case '/':
                            break;
                        default:
                            // unknown escapes are dropped
                            continue;
                    }
                }
            }
            // Appends the whole code point, so a four-byte UTF-8 sequence becomes a surrogate pair
            // in the buffer.
            string.appendCodePoint(c2);
        }
    }

    /**
     * Collects digits, signs, '.', 'e', 'E', space, tab and newline, and stops without consuming
     * at any other character such as ',' or ']'. For example, "12 ," stores "12 " and leaves pos
     * on ','. Validity is only checked later by getLong or getNumber.
     */
    private void parseNumber() {

        string.setLength(0);

        while (pos < dataCount)
        {
            char c = (char) getUTF8Char(pos);
            if (c >= '0' && c <= '9')
            {
                string.append(c);
                pos = getNextUTF8Index(pos);
                continue;
            }
            switch (c)
            {
                // the rest of the number formatting characters
                case '+':
                case '-':
                case '.':
                case 'e':
                case 'E':
                case ' ':
                case '\t':
                case '\n':
                    string.append(c);
                    pos = getNextUTF8Index(pos);
                    break;
                default:
                    return;
            }
        }
    }

    /**
     * Compares the next val.length() characters with val after lower-casing A–Z, so "TRUE" matches
     * "true" and the buffer holds the lower-case form. On a mismatch, pos returns to where it
     * started and false is returned, so the caller can try another word. pos advances one byte per
     * character.
     */
    private boolean parseBooleanString(String val) {

        boolean res;

        string.setLength(0);
        int init = pos;

        res = true;
        for (int i = 0; i < val.length(); i++)
        {
            char c = (char) getUTF8Char(pos);
            if (c >= 'A' && c <= 'Z')
            {
                c = (char) (c + 'a' - 'A');
            }

            if (c != val.charAt(i))
            {
                res = false;
                break;
            }
            string.append(c);
            pos++;
        }

        if (!res)
        {
            // reset since not match
            pos = init;
        }

        return res;
    }

    /**
     * Tries "true" and then "false" from the same position. getString then yields "true" or
     * "false", which parseObject and parseArray compare against "true".
     */
    private void parseBoolean() throws Error {

        if (!parseBooleanString("true"))
        {
            if (!parseBooleanString("false"))
            {
                throw new Error("expected boolean");
            }
        }
    }

    /**
     * Restores the state saved by the matching push and lowers the depth by one; it is called when
     * a scalar value or a container ends.
     */
    private void popState() {

        state = stateStackArray[--stateStackSize];
    }

    /**
     * Saves the current state and enters s, raising the depth by one.
     */
    private void pushAndSetState(int s) {

        stateStackArray[stateStackSize++] = state;
        state = s;
    }

    /*
     * Helper methods for microparser.
     */

    public Enumeration objectElements() {

        // Captures the depth right after START_OBJECT, so it must be called before any member is
        // read; the enumeration ends by consuming the matching '}'.
        return new JSONEnumeration(this, getLevel(), END_OBJECT);
    }

    /**
     * Like objectElements, but for the elements after START_ARRAY, ending by consuming the
     * matching ']'.
     */
    public Enumeration arrayElements() {

        return new JSONEnumeration(this, getLevel(), END_ARRAY);
    }

    /**
     * Reads one event, which is consumed either way. If it differs from tokenType, this throws a
     * FormatException naming both event characters plus the buffer text.
     */
    public void skip(int tokenType) throws FormatException {

        int nt = next();
        if (nt != tokenType)
        {
            throw new FormatException("Expected a '" + (char) tokenType + "' but found '" + (char) nt + "'" + " " + getString());
        }
    }

    /**
     * Walks the members of an object whose '{' was already consumed. For each key that does not
     * match, the next hasMoreElements call skips its value through seekLevel. On a match it
     * returns true with the value as the next event; otherwise the closing '}' has been consumed
     * and it returns false. A FormatException from a non-key event is rewrapped as
     * SyntaxException.
     */
    public boolean seekInObject(String key) throws SyntaxException {

        Enumeration e = objectElements();
        while (e.hasMoreElements())
        {
            try
            {
                skip(KEY);
            }
            catch (FormatException exc)
            {
                throw new SyntaxException("" + exc);
            }
            if (getString().equals(key))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Expects the next event to be STRING and returns its text.
     */
    public String getStringValue() throws FormatException {

        skip(STRING);
        return getString();
    }

    /**
     * Reads a '{' and then looks up key among its members. Returns null when the key is absent,
     * and throws FormatException when the value found is not a string. Members after the match are
     * left unread.
     */
    public String getStringValue(String key) throws FormatException, SyntaxException {

        skip(START_OBJECT);
        if (seekInObject(key))
        {
            return getStringValue();
        }
        else
        {
            return null;
        }
    }

	/*
     * utf-8 decoding of up to 4 byte sequences into a code point.
	 * error handling is poor, should be OK for correct data.
	 * bad data can cause odd bugs
	 */

    private int getUTF8Char(int pos) {

        // Returns 0 at the end of the window, which callers treat as the end of input.
        if (pos == dataCount)
        {
            return 0;
        }

        if (pos > dataCount)
        {
            return (char) dataArray[0xffffff];
        }

        int index = pos + dataOffset;

        // The lead byte decides the length: below 0x80 one byte, below 0xE0 two, below 0xF0 three,
        // otherwise four. For example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
        int byte1 = dataArray[index++] & 0xff;
        int value = byte1;

        if (value >= 0x80)
        {
            if (value < 0xe0)
            {
                value = (byte1 & 0x1f) << 6;
                value |= dataArray[index++] & 0x3f;
            }
            else if (value < 0xf0)
            {
                value = (byte1 & 0x0f) << 12;
                value |= (dataArray[index++] & 0x3f) << 6;
                value |= dataArray[index++] & 0x3f;
            }
            else
            {
                value = (byte1 & 0x7) << 18;
                value |= (dataArray[index++] & 0x3f) << 12;
                value |= (dataArray[index++] & 0x3f) << 6;
                value |= dataArray[index++] & 0x3f;
            }
        }
        int x;
        if (index > dataOffset + dataCount)
        {
            x = (char) dataArray[0xffffff];
        }
        else
        {
            x = value;
        }
        return x;
    }

    /**
     * Steps past one encoded character using the same lead-byte lengths as getUTF8Char. The result
     * is clamped to dataCount, so pos never runs past the end, even on a truncated sequence.
     */
    private int getNextUTF8Index(int index) {
        if (index >= dataCount)
        {
            return dataCount;
        }

        int byte1 = dataArray[dataOffset + index++] & 0xff;

        if (byte1 >= 0x80)
        {
            if (byte1 < 0xe0)
            {
                index++;
            }
            else if (byte1 < 0xf0)
            {
                index += 2;
            }
            else
            {
                index += 3;
            }
        }

        if (index > dataCount)
        {
            index = dataCount;
        }

        return index;
    }

    /**
     * Called after a START_ARRAY; collects strings and nested arrays into a Vector, recursing for
     * each '['. Other values are read and dropped, and a nested object's members are skipped by
     * seekLevel in the next hasMoreElements call.
     */
    public Vector parseTree() throws Exception {

        Vector respArr = new Vector();

        for (Enumeration enu = this.arrayElements(); enu.hasMoreElements(); )
        {
            int nt = next();
            switch (nt)
            {
                case JSONParser.START_ARRAY:
                    respArr.addElement(parseTree());
                    break;
                case JSONParser.STRING:
                    String val = this.getString();
                    respArr.addElement(val);
                    break;
            }
        }
        return respArr;
    }

    /**
     * Called after START_OBJECT. Maps each key to a String, Boolean, Long or Double, Vector, or
     * nested Hashtable, recursing for containers. Keys with a null value are left out, and a later
     * duplicate key replaces the earlier one.
     */
    public Hashtable parseObject() throws Exception {
        Hashtable that = new Hashtable();
        for (Enumeration enu = objectElements(); enu.hasMoreElements(); )
        {
            int nt = this.next();
            if (nt == KEY)
            {
                String key = this.getString();
                nt = this.next();
                switch (nt)
                {
                    case STRING:
                        String sValue = this.getString();
                        that.put(key, sValue);
                        break;
                    case BOOLEAN:
                        that.put(key, new Boolean(("true".equals(this.getString()))));
                        break;
                    case NUMBER:
                        that.put(key, this.getNumber());
                        break;
                    case START_ARRAY:
                        Vector arrVal = this.parseArray();
                        that.put(key, arrVal);
                        break;
                    case START_OBJECT:
                        Hashtable htVal = this.parseObject();
                        that.put(key, htVal);
                        break;
                    case NULL:
                        break;
                    default:
                        System.out.println("Char:" + (char) nt + " Int:" + nt + "" + "Key:" + key);
                        throw new Exception("Unsupported value??" + (char) nt);
                }
                continue;
            }
            else if (nt == END_OBJECT)
            {
                break;
            }
            else
            {
                System.out.println("Char:" + (char) nt + " Int:" + nt);
                throw new Exception("??" + (char) nt);
            }
        }
        return that;
    }

    /**
     * Called after START_ARRAY. Unlike parseObject, it keeps null elements as null entries. Each
     * recursive call for a nested container consumes that container's own closing bracket through
     * its enumeration.
     */
    public Vector parseArray() throws Exception {
        Vector aa = new Vector();
        for (Enumeration enu = this.arrayElements(); enu.hasMoreElements(); )
        {
            int nt = this.next();
            switch (nt)
            {
                case STRING:
                    String sVal = this.getString();
                    aa.addElement(sVal);
                    break;
                case BOOLEAN:
                    aa.addElement(new Boolean("true".equals(this.getString())));
                    break;
                case NUMBER:
                    aa.addElement(this.getNumber());
                    break;
                case START_ARRAY:
                    Vector arrVal = this.parseArray();
                    aa.addElement(arrVal);
                    break;
                case START_OBJECT:
                    Hashtable htVal = this.parseObject();
                    aa.addElement(htVal);
                    break;
                case NULL:
                    aa.addElement(null);
                    break;
                default:
                    throw new Error("JP.pA");
            }
        }
        return aa;
    }

}
