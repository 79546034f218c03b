package xs2;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import xs2.utils.L10n;

/**
 * A Command that has an associated URL.
 * Commands are kept by their localisation key.
 */
public class CommandURL extends Command {

    /**
     * Indexed by localisation key, with null in unused slots, so each key has exactly one command.
     */
    private static Vector commands = new Vector(10);

    private String url;

    /** Drops all existing commands.
     */
    protected static void dropAllCommands() {
        // Commands already handed out stay usable, but get() will create new instances.
        commands = new Vector(10);
    }

    public static CommandURL get(int stringNum, int commandType, int priority) {
        return get(stringNum, commandType, priority, null);
    }

    /** Returns the CommandURL for the given label, creating it
     * as a SCREEN command with priority 3 if it does not exist yet.
     * 
     * @param stringNum localisation key of the label
     * @param url
     * @return the command for this label
     */
    public static CommandURL get(int stringNum, String url) {
        return get(stringNum, Command.SCREEN, 3, url);
    }

    /** Returns the CommandURL for the given label, creating it and adding it
     * to the commands Vector if it does not exist yet. An existing command
     * gets the given url if that is not null.
     * 
     * @param stringNum localisation key of the label
     * @param commandType
     * @param priority
     * @param url
     * @return the command for this label
     */
    public static CommandURL get(int stringNum, int commandType, int priority, String url) {

        // Grows with ten spare slots, e.g. key 25 in a size-10 Vector gives size 35.
        if (commands.size() <= stringNum) {
            commands.setSize(stringNum + 10);
        }

        CommandURL command = (CommandURL) commands.elementAt(stringNum);

        if (command == null) {
            command = new CommandURL(stringNum, commandType, priority, url);
            commands.setElementAt(command, stringNum);
        } else {
            // Type and priority apply only on creation. A later call can set a URL but never clear
            // it.
            if (url != null) {
                command.url = url;
            }
        }

        return command;
    }

    /** Creates a command with the localised label and associates the URL with it.
         * 
         * @param stringNum localisation key of the label
         * @param commandType
         * @param priority
         * @param url
         */
    private CommandURL(int stringNum, int commandType, int priority, String url) {

        // The label is resolved once, when the command is created.
        super(L10n.__(stringNum), commandType, priority);
        this.url = url;
    }

    public static String getURL(int stringNum) {

        CommandURL c = stringNum < commands.size() ? (CommandURL) commands.elementAt(stringNum) : null;

        // "" when no command has this key, and null when the command has no URL.
        return (c != null ? c.url : "");
    }

    /** getter method
     * 
     * @return the url of this command
     */
    public String getURL() {

        return url;
    }
}
