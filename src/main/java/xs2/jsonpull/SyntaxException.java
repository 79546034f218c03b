/*
 * Checked exception with a message, raised when seekInObject meets a non-key event.
 */
package xs2.jsonpull;

public class SyntaxException extends Exception {

    SyntaxException(String str) {

        super(str);
    }
}
