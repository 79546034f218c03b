/*
 * Walks the members of one object or the elements of one array, returning each next() event as an
 * Integer. hasMoreElements first skips any unread nested content through seekLevel, then peeks,
 * and consumes the closing bracket once it appears.
 */
package xs2.jsonpull;

import java.util.Enumeration;

class JSONEnumeration implements Enumeration {

    private JSONParser parser;
    private int currentLevel;
    private int terminator;

    JSONEnumeration(JSONParser p, int currentLevel, int terminator) {

        this.parser = p;
        this.currentLevel = currentLevel;
        this.terminator = terminator;
    }

    public boolean hasMoreElements() {

        parser.seekLevel(currentLevel);

        // The peek does not skip commas, so a ',' after a member still counts as more elements and
        // the following next() steps over it.
        boolean hasMoreElements = parser.peekNext() != terminator;

        if (!hasMoreElements) {
            parser.next();
        }

        return hasMoreElements;
    }

    public Object nextElement() {

        return new Integer(parser.next());
    }
}
