/*
 * Single on-demand dialog asking whether to leave the app. It shows a blank spacer line, the
 * question, a No button that just closes, and a Yes button that closes everything and opens the
 * "exitmessage:" URL. showConfirmation() returns true only when confirmed is already set.
 * Otherwise it clears other popups, shows the dialog and returns false.
 */
package xs2.widgets;

import xs2.CanvasWrapper;
import xs2.URLManager;
import xs2.fonts.FontManager;
import xs2.utils.L10nKeysBase;
import xs2.worker.Worker;

public class ExitConfirmationDialog extends Dialog implements L10nKeysBase
{
    private static ExitConfirmationDialog instance = null;
    private static boolean confirmed = false;

    /**
     * Shows a dialog asking if the user wants to exit the app
     * @return true if mode should be exited
     */
    public static boolean showConfirmation()
    {
        if (confirmed)
            return true;
        CanvasWrapper.destroyAllPopups();

        // The instance is created lazily and dropped in hide(), so each showing builds a fresh
        // dialog.
        if (instance == null)
            instance = new ExitConfirmationDialog();

        instance.show();
        return false;
    }

    protected ExitConfirmationDialog()
    {
        appendWidget(new TextWidget("", FontManager.getDefaultFont(),
            TextWidget.CENTER));

        appendWidget(new TextWidget(__(EXIT_CONFIRMATION), 
            FontManager.getFont("L"), TextWidget.CENTER));

        appendURLButton(__(CMD_NO), null);

        Worker exitConfirmedWorker = new Worker()
        {
            public void onCompletion() {}
       
            public void run()
            {
                ExitConfirmationDialog.this.hide();
                CanvasWrapper.destroyAllPopups();
                URLManager.goURL("exitmessage:");
            }
        };

        appendWidget(new ButtonWidget(__(CMD_YES), exitConfirmedWorker));
    }

    /**
     * Besides removing itself, it clears all popups and forgets the instance, so the next
     * showConfirmation() starts from scratch.
     */
    public void hide()
    {
        super.hide();
        CanvasWrapper.destroyAllPopups();
        instance = null;
    }
}
