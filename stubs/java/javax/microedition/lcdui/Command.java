/* Stand-in for the MIDP 2.0 Command: a label, a type and a priority. */
package javax.microedition.lcdui;

public class Command {
	public static final int SCREEN = 1, BACK = 2, CANCEL = 3, OK = 4, HELP = 5, STOP = 6, EXIT = 7, ITEM = 8;

	private final String label;
	private final int type, priority;

	public Command(String label, int commandType, int priority) {
		this.label = label;
		this.type = commandType;
		this.priority = priority;
	}

	public String getLabel() {
		return label;
	}

	public int getCommandType() {
		return type;
	}

	public int getPriority() {
		return priority;
	}
}
