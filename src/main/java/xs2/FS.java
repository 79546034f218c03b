/*
 * Declares one operation, exec, which takes a title and a command string and returns a boolean.
 */
package xs2;

public interface FS {

    public boolean exec(String title, String command);
}
