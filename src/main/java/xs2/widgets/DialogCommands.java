package xs2.widgets;

import xs2.CommandURL;

/**
 * Supplies the command URLs a dialog shows on its left and right.
 */
public interface DialogCommands
{
    public CommandURL getLeftCommandURL();

    public CommandURL getRightCommandURL();
}
