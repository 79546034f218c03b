/*
 * Manages the soft-key bar and the set of commands for the current screen. updateMenu asks the
 * best URLController for the current URL to fill a command list, popupInit stores it, and
 * updateLabels picks the left and right soft keys (or, when the device needs a native
 * CommandListener, registers the commands on the canvas) and then calls processAction. Commands
 * arrive through commandAction, processEvent or the key checks in updateLabels, each of which sets
 * the shared static lastCommand. processAction takes and clears it, then enqueues a URL worker,
 * forces FIRE, shows exit confirmation or forwards a "cmd" event. paint draws a gradient bar with
 * the labels at the bottom of the canvas and a shadow above it.
 */
package xs2;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import xs2.fonts.FontBase;
import xs2.fonts.FontManager;
import xs2.platform.XSGraphics;
import xs2.platform.XSImage;
import xs2.style.StyleManager;
import xs2.utils.L10nKeysBase;
import xs2.utils.UtilityHelper;
import xs2.widgets.DialogCommands;
import xs2.widgets.ExitConfirmationDialog;
import xs2.widgets.Widget;
import xs2.worker.WorkerManager;

public class CommandManager extends Widget implements CommandListener, L10nKeysBase {

    /**
     * Set by the constructor; setLastCommand locks on it, and initStandardCommands reaches through
     * it for the font and resize.
     */
    protected static CommandManager instance;
    /**
     * Pending command shared by commandAction, processEvent and updateLabels; processAction
     * consumes it and resets it to null, so each command is acted on at most once.
     */
    private static Command lastCommand = null;
    XSImage softKeyBackground;
    /**
     * The latest menu, and the array last pushed to the canvas; commandUpdate compares the two by
     * reference to skip re-registration.
     */
    private Command[] commandListCurrent, commandListLastUsed;
    private InputManager inputManager;
    private FontBase softKeyFont;
    private XSImage shadow;
    /**
     * Padding in pixels around the soft-key text, derived from the canvas size in the constructor.
     */
    private int spacer;
    private static CommandURL C_DELETE, C_OPTIONS, C_SELECT, C_OK, C_CANCEL, C_OPEN, C_CHANGE, C_BACK, C_EXIT;
    private static CommandURL C_PLAY;
    private String softKeyLeftLabel, softKeyRightLabel;
    /**
     * Gate for paint(g, doShadow): drawing happens only while this is true, and each draw clears
     * it.
     */
    private boolean needPaint = false;
    private CommandURL rightCommand = null, leftCommand = null;
    /**
     * Starts empty so that updateLabels returns early until a non-empty menu has arrived.
     */
    private CommandURL[] popupCommands = new CommandURL[0];
    /**
     * -1 when no button is touched, 0 for the left half of the bar, 1 for the right half.
     */
    protected int pressedButton = -1;

    public static void setLastCommand(Command l) {
        synchronized (instance) {
            lastCommand = l;
        }
    }

    public static CommandManager getInstance() {
        return instance;
    }

    public CommandManager(CanvasWrapper canvas, InputManager input) {

        // Assigned first so that initStandardCommands can reach this object's font and resize
        // during construction.
        instance = this;
        inputManager = input;
        initStandardCommands();
        softKeyFont = FontManager.getMenu().boldFont();

        // Setup Layout
        spacer = CanvasWrapper.getSizeMin() >> 6;
        // The spacer is the shorter canvas side divided by 64, e.g. 240 gives 3, and it is tripled
        // to 9 when the canvas reports pointer events.
        if (CanvasWrapper.getInstance().hasPointerEvents()) {
            spacer *= 3;
        }

        // The bar is drawn by this class: its height is two spacers plus the font height, e.g.
        // 3+3+16 = 22; softKeySet returns at once here because both commands start null, so the
        // labels stay null.
        if (!InputManager.needsCommandListener()) {
            height = spacer * 2 + softKeyFont.getHeight();
            softKeySet(null, null);

        } else {
            // The platform shows the commands itself, so the bar takes no height and commands come
            // back through commandAction.
            height = 0;
            CanvasWrapper.getInstance().setCommandListener(this);
        }
    }

    public static CommandURL getCommandExit() {
        return C_EXIT;
    }

    public static CommandURL getCommandBack() {
        return C_BACK;
    }

    public static CommandURL getCommandOK() {
        return C_OK;
    }

    public static CommandURL getCommandCancel() {
        return C_CANCEL;
    }

    public static CommandURL getCommandOpen() {
        return C_OPEN;
    }

    public static CommandURL getCommandChange() {
        return C_CHANGE;
    }

    public static CommandURL getCommandSelect() {
        return C_SELECT;
    }

    public static CommandURL getCommandDelete() {
        return C_DELETE;
    }

    public static CommandURL getCommandOptions() {
        return C_OPTIONS;
    }

    public static CommandURL getCommandPlay() {
        return C_PLAY;
    }

    /** Create commands for onscreen menu options. Objects not created here can be
        created in the same fashion and used in the application. Each command
        appears only if it is not already in the collection so there are no
        duplicates.
     **/
    public static void initStandardCommands() {
    	
        // Clears the registry so each get below builds a new CommandURL with a freshly localised
        // label; objects obtained before this call no longer match these fields under ==.
        CommandURL.dropAllCommands();
        C_DELETE = CommandURL.get(CMD_DELETE, Command.SCREEN, 1);
        // Commands created with a URL (options, cancel, back, exit) take the URL branch in
        // processAction rather than the special cases.
        C_OPTIONS = CommandURL.get(CMD_OPTIONS, Command.SCREEN, 1, "menu:");
        C_SELECT = CommandURL.get(CMD_SELECT, Command.OK, 1);
        C_OK = CommandURL.get(CMD_OK, Command.OK, 1);
        C_CANCEL = CommandURL.get(CMD_CANCEL, Command.CANCEL, 2, "cancel:");
        C_OPEN = CommandURL.get(CMD_OPEN, Command.OK, 2);
        C_CHANGE = CommandURL.get(CMD_CHANGE, Command.ITEM, 3);
        C_BACK = CommandURL.get(CMD_BACK, Command.BACK, 2, "back:");
        C_EXIT = CommandURL.get(CMD_EXIT, Command.EXIT, 10, "exit:");
        
      
        // The try blocks swallow any failure, including instance still being null before a
        // CommandManager exists.
        FontManager.initFonts();
        
        try{
        	
            instance.softKeyFont = FontManager.getMenu().boldFont();

        }catch(Throwable t){}
        
 
        try{
        	
            // resize does not read its height argument; it derives the bar height from the font.
            instance.resize(instance.width, 100);
            
        }catch(Throwable t){}
    }

    /**
         * Scans through the controllers, produces the popup menu, and sets the Softkey labels.
         *
         */
    protected void updateMenu() {

        Vector menuList = new Vector();

        String currentURL = URLManager.getCurrentURL();

        try {

            // The controller fills menuList only when no popup is shown; it gets the focused
            // widget, or null when that lookup throws, and any failure leaves the list as filled
            // so far.
            URLController bestController = URLManager.bestController(currentURL);
            if ((bestController != null) && (!CanvasWrapper.isAnyPopupShown())) {
                Widget w=null;
                try
                {
                 w = CanvasWrapper.getCurrentScreen().getFocusedWidget();
                }
                catch(Throwable t)
                {
                }
                bestController.menuURL(menuList, w, currentURL);
            }
        } catch (Throwable e) {
        }

        // An empty result leaves the previous menu in place, because popupInit ignores empty
        // arrays.
        CommandURL[] commandArray = new CommandURL[menuList.size()];

        for (int i = 0; i < commandArray.length; i++) {

            commandArray[i] = (CommandURL) menuList.elementAt(i);
        }

        popupInit(commandArray);

        updateLabels();

    }

    private void softKeySet(CommandURL leftCMD, CommandURL rightCMD) {

        // Compares by reference, so setting the same pair again leaves the labels untouched; a
        // null command gives an empty label.
        if (leftCMD == leftCommand && rightCMD == rightCommand) {
            return;
        }

        leftCommand = leftCMD;
        if (leftCMD != null) {
            softKeyLeftLabel = leftCMD.getLabel();
        } else {
            softKeyLeftLabel = "";
        }

        rightCommand = rightCMD;
        if (rightCMD != null) {
            softKeyRightLabel = rightCMD.getLabel();
        } else {
            softKeyRightLabel = "";
        }
    }

    private void softKeyDrawText(XSGraphics g, String s, int x, int y, int anchor) {

        if (s == null || s.length() == 0) {
            return;
        }

        // right-anchored text ends at x
        if ((anchor & 8) != 0) {

            // Bit 8 is the right-anchor flag, so the text is moved left by its width to end at x.
            x = x - softKeyFont.stringWidth(s);
        }

        // Shifts up by half the text height so that the text is vertically centred on y.
        y = y - softKeyFont.getStringHeight(s) / 2;

        // background is the average of the two bar colors, fully opaque
        int color2 = (StyleManager.barColor1 & 0xfefefe) + (StyleManager.barColor2 & 0xfefefe);
        // Masking with 0xfefefe clears each channel's low bit so the summed channels cannot carry
        // into their neighbours, e.g. 0x203040 + 0x406080 = 0x6090c0, halved to 0x304860.
        color2 >>= 1;
        color2 |= 0xff000000;
        int color1 = StyleManager.barTextColor;
        softKeyFont.setColors(color1, color2);
        softKeyFont.drawString(g, s, x, y);
    }

    private void softKeyDraw(XSGraphics g) {
        // In native-listener mode the platform shows the commands, so nothing is drawn.
        if (InputManager.needsCommandListener()) {
            return;
        }

        g.setColor(0);

        // The cached gradient is rebuilt when it is missing, narrower than the canvas, or of a
        // different height than the bar.
        if (softKeyBackground == null || softKeyBackground.getWidth() < CanvasWrapper.getSizeWidth()
                || height != softKeyBackground.getHeight()) {
            softKeyBackground = UtilityHelper.createImageGradientH(CanvasWrapper.getSizeWidth(), height,
                    StyleManager.barColor1, StyleManager.barColor2);
        }
        softKeyFont = FontManager.getMenu().boldFont();
        softKeyFont.setUnderlined(false);
        softKeyFont.setColors(0xffffffff, 0xff000000);
        g.drawImage(softKeyBackground, 0, CanvasWrapper.getSizeHeight() - height, XSGraphics.TOP | XSGraphics.LEFT);

        // Middle of the bar; softKeyDrawText centres each label on this y.
        int y = CanvasWrapper.getSizeHeight() - height / 2;

        if (softKeyLeftLabel != null) {

            // anchor 36 = BOTTOM | LEFT
            softKeyDrawText(g, softKeyLeftLabel, spacer, y, 36);
        }

        if (softKeyRightLabel != null) {

            // anchor 40 = BOTTOM | RIGHT
            softKeyDrawText(g, softKeyRightLabel, CanvasWrapper.getSizeWidth() - spacer, y, 40);

        }

    }

    @Override
    public synchronized void commandAction(Command c, Displayable s) {
        // Only records the command; handling waits for processAction.
        lastCommand = c;
    }

    public void processAction() {

        // Copies the popup's own commands onto the soft keys first, when a popup is shown.
        updatePopupLabels();

        Command lc = null;
        // Takes and clears the pending command under the lock, so it cannot be processed twice.
        synchronized (this) {
            lc = lastCommand;
            lastCommand = null;
        }
        if (lc != null) {

            InputManager.getInstance().reset();
            // A CommandURL with a non-null URL is handled only by enqueueing a worker for that
            // URL, and processing stops there.
            if (lc instanceof CommandURL) {
                CommandURL cmdURL = (CommandURL) lc;
                if (cmdURL.getURL() != null) {

                    WorkerManager.enqueueWithAnimation(URLManager.getURLWorker(cmdURL.getURL()));

                    return;
                }
            }

            if (lc == C_OK) {

                // OK is turned into a simulated FIRE press.
                InputManager.getInstance().forceFIREPressed();
            } else if (lc == C_EXIT) {
                // Confirmation is skipped when the current URL already starts with "exit".
                if (!URLManager.getCurrentURL().startsWith("exit")) {

                    ExitConfirmationDialog.showConfirmation();
                }

            } else {
                // Any other command is passed on as a "cmd" event.
                CanvasWrapper.processEvent("cmd", lc);
            }

        }

    }

    private void commandUpdate() {

        if (!InputManager.needsCommandListener()) {

            return;
        }

        // Unchanged array reference means the canvas already holds these commands.
        if (commandListLastUsed == commandListCurrent) {

            return;
        }

        int i;

        if (commandListLastUsed != null) {

            for (i = 0; i < commandListLastUsed.length; i++) {

                Command c = commandListLastUsed[i];

                // The options command is never added to or removed from the canvas.
                if (c == C_OPTIONS) {

                    continue;
                }
                CanvasWrapper.getInstance().removeCommand(c);

            }

        }

        if (commandListCurrent != null) {

            for (i = 0; i < commandListCurrent.length; i++) {

                Command c = commandListCurrent[i];

                if (c == C_OPTIONS) {

                    continue;
                }

                CanvasWrapper.getInstance().addCommand(c);
            }

        }

        commandListLastUsed = commandListCurrent;

    }

    private void popupInit(CommandURL[] commands) {

        if (commands.length == 0) {

            return;
        }

        // Both fields share one array; updateMenu builds a new array each time, so every non-empty
        // menu makes commandUpdate re-register.
        popupCommands = commands;

        commandListCurrent = popupCommands;

    }

    /** Updates and sets the soft key labels.
         */
    private void updateLabels() {

        if (popupCommands.length == 0) {

            return;
        }

        // While a popup is shown, updatePopupLabels supplies the soft keys instead.
        if (CanvasWrapper.isAnyPopupShown()) {

            return;

        }

        // By default the right key is exit and the left key is empty.
        CommandURL l = null, r = C_EXIT;

        String currentURL = URLManager.getCurrentURL();

        // Off the root URL, delete wins the right key at once, but back only when there are more
        // than two commands: [OK, BACK] keeps exit, [OK, BACK, OPEN] gives back.
        if ((currentURL.equals("/") == false) && commandListCurrent.length >= 2) {
            for (int i = 0; i < commandListCurrent.length; i++) {
                if (commandListCurrent[i] == C_BACK) {
                    // if not exit make back a choice
                    if (commandListCurrent.length > 2) {
                        r = C_BACK;
                        break;
                    }
                }

                if (commandListCurrent[i] == C_DELETE) {
                    r = C_DELETE;
                    break;
                }
            }
        }

        if (InputManager.needsCommandListener()) {

            commandUpdate();
            processAction();

        } else if (popupCommands.length == 1) {

            // With one command the left key stays empty; that command reaches a key only if it is
            // the chosen right command.
            softKeySet(null, r);
            processAction();

        } else if (popupCommands.length == 2) {

            // don't get confused about the ordering (OK,Exit)
            if (popupCommands[0] != r)
                l = popupCommands[0];
            else
                l = popupCommands[1];

            // With two commands, the left key gets whichever one is not on the right key, e.g.
            // [OK, EXIT] with exit on the right puts OK on the left.
            softKeySet(l, r);

            processAction();
        } else {

            // Three or more commands: the left key opens the options menu.
            softKeySet(getCommandOptions(), r);

            // FIRE takes precedence and clears any pending command; otherwise a held soft key
            // selects options or the right command.
            if ((inputManager.getKeyStateBitsPressed() & InputManager.FIRE_PRESSED) != 0) {
                lastCommand = null;
            } else if ((inputManager.getKeyStateBitsPressed() & InputManager.LEFT_SOFTKEY_PRESSED) != 0) {

                lastCommand = getCommandOptions();

            } else if ((inputManager.getKeyStateBitsPressed() & InputManager.RIGHT_SOFTKEY_PRESSED) != 0) {

                lastCommand = r;

            }

            processAction();
        }

    }

    @Override
    public void paint(XSGraphics g) {

        // Setting the flag on both sides makes this call always draw and lets the next direct
        // paint(g, doShadow) call draw once.
        needPaint = true;
        paint(g, true);
        needPaint = true;
    }

    public void paint(XSGraphics g, boolean doShadow) {

        if (!needPaint) {

            return;
        }
        needPaint = false;

        if (shadow == null) {

            // The first paint builds the shadow image through resize.
            resize(CanvasWrapper.getSizeWidth(), CanvasWrapper.getSizeHeight());
        }

        x = 0;
        // The bar fills the bottom height pixels; in native-listener mode height is 0.
        y = CanvasWrapper.getSizeHeight() - height;

        g.setClip(0, 0, CanvasWrapper.getSizeWidth(), CanvasWrapper.getSizeHeight());
        g.setColor(0);
        g.fillRect(x, y, width, height);

        softKeyDraw(g);

        if (doShadow) {
            g.drawImage(shadow, x, y - shadow.getHeight(), XSGraphics.TOP | XSGraphics.LEFT);
        }
    }

    @Override
    public void processEvent(Object event, Object param) {

        // Events are ignored until paint has placed the bar at a positive y.
        if (y <= 0) {

            return;
        }

        if ("click".equals(event) || "pressed".equals(event) || "dragged".equals(event)) {

            // The parameter holds the pointer position as {x, y}.
            int[] pos = (int[]) param;

            if (pos[1] > y) {

                if (pos[0] < width / 2) {

                    pressedButton = 0;

                } else {

                    pressedButton = 1;
                }

            } else {
                pressedButton = -1;
            }

            // Not a click, quit now
            if ("click".equals(event) == false) {

                return;
            }

            if (pressedButton == 1) {

                lastCommand = rightCommand;
            }

            if (pressedButton == 0) {

                lastCommand = leftCommand;
            }

        }

        if ("key".equals(event)) {

            // Soft keys act on release, using the released-key bits.
            int keyBits = inputManager.getKeyStateBitsReleased();

            if ((InputManager.LEFT_SOFTKEY_PRESSED & keyBits) != 0) {

                lastCommand = leftCommand;
            }

            if ((InputManager.RIGHT_SOFTKEY_PRESSED & keyBits) != 0) {

                lastCommand = rightCommand;
            }
        }

    }

    @Override
    public void resize(int w, int h) {

        int hh = height;

        FontBase f = FontManager.getMenu().boldFont();

        if (f != null) {

            softKeyFont = f;
            // Bar height is two spacers plus the height of the back label in the menu font.
            hh = spacer * 2 + softKeyFont.getStringHeight(C_BACK.getLabel());

        }

        if (shadow == null || width != w || height != hh) {

            width = w;

            if (!InputManager.needsCommandListener()) {

                // Height stays 0 in native-listener mode; only the width follows w.
                height = hh;
            }

            if (f != null && width > 0) {

                // Shadow gradient drawn above the soft key bar
                shadow = UtilityHelper.createImageGradientH(width, f.getHeight() * 5 / 12, 0, 0x60000000);

            }
        }

    }

    private void updatePopupLabels() {
        if (CanvasWrapper.isAnyPopupShown()) {
            try {
                // A popup that is not a DialogCommands throws here; the throw is swallowed and the
                // labels stay as they were.
                DialogCommands d = (DialogCommands) CanvasWrapper.getCurrentPopup();
                CommandURL l = d.getLeftCommandURL();
                CommandURL r = d.getRightCommandURL();
                softKeySet(l, r);
            } catch (Throwable t) {
            }
        }

    }
}
