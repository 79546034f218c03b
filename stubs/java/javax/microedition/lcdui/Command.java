/* Stand-in for the MIDP 2.0 Command: a labelled action. */
package javax.microedition.lcdui;

public class Command {
	public static final int SCREEN = 1, BACK = 2, CANCEL = 3, OK = 4, HELP = 5, STOP = 6, EXIT = 7, ITEM = 8;

	private final String label;

	/** The type and priority only matter to a device's soft keys, which Android has not. */
	public Command(String label, int commandType, int priority) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
