/*
 * Checked parse exception that either carries a message or wraps another throwable, copying its
 * message and returning the wrapped throwable from getCause.
 */
package xs2.jsonpull;

public class FormatException extends Exception {

    private Throwable originalThrowable;

    public FormatException(String msg) {

        super(msg);
    }

    public FormatException(Throwable t) {

        super(t.getMessage());

        originalThrowable = t;
    }

    public Throwable getCause() {
        return originalThrowable;
    }
}
