package unnamed;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import net.weldator.app.weldator;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the sync and maps stand-ins and the real MIDlet, once per test JVM,
 * in MicroEmulator's headless device (in-memory record store), and drives it
 * as the phone does. */
public class Guide {
    public static weldator app;

    public static synchronized weldator start() throws Exception {
        // Only the first call starts the servers and the MIDlet; later calls return the same app
        // for the whole JVM.
        if (app == null) {
            // Bob posts to the sync server on 8089. The maps URL property points the app at the
            // maps server on 8090.
            stubs.SyncServer.start(8089, "stubs/venues.txt");
            stubs.MapsStandIn.start(8090);
            System.setProperty("townpal.maps.url", "http://localhost:8090/maps");
            // The app's device id; Bob's posts use one ending in 2, so the two phones differ.
            System.setProperty("com.nokia.mid.IMEI", "350000000000001");
            Headless.main(new String[] {"--usesystemclassloader", "net.weldator.app.weldator"});
            // Polls up to 200 times at 50 ms (about 10 s) for the MIDlet, its screen stack and its
            // canvas. It can still return with app null.
            for (int i = 0; i < 200 && (app == null || app.screenStack == null || app.mainCanvas == null); i++) {
                if (MIDletBridge.getCurrentMIDlet() instanceof weldator)
                    app = (weldator) MIDletBridge.getCurrentMIDlet();
                Thread.sleep(50);
            }
        }
        return app;
    }

    public static void command(int code) {
        app.handleCommand(Command2.create(code));
    }

    public static void command(Command2 cmd) {
        app.handleCommand(cmd);
    }

    /** A key press on the main canvas, as the phone delivers it. */
    public static void key(int keyCode) {
        app.mainCanvas.keyPressed(keyCode);
    }

    public static String top() {
        return app.screenStack.topScreen().getTitle();
    }

    public static Displayable current() {
        return Display.getDisplay(app).getCurrent();
    }

    /** Waits until the background sync task has run its follow-up commands. */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Gives up after about 10 s (200 × 50 ms) without failing; callers assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
            Thread.sleep(50);
    }

    /** Presses one of an lcdui screen's own commands, as the phone does. */
    public static void press(Displayable screen, String label) throws Exception {
        // getCommands is reached by reflection, with access forced.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector) commands.invoke(screen))
            if (((Command) c).getLabel().equals(label)) {
                ((CommandListener) screen).commandAction((Command) c, screen);
                return;
            }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    /** The text of the dialog on top (MessageScreen, ErrorAlert, ConfirmDialog). */
    public static String shownText() {
        // Throws ClassCastException if the top screen is not a BaseDialog.
        return ((BaseDialog) app.screenStack.topScreen()).valueLabel.getText();
    }
}
