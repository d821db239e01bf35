import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the backend stand-in and RapidAction in headless MicroEmulator, once a test JVM, with
 * the game's HTTP proxy set to the stand-in; presses keys and waits on the screens.
 */
final class Running {
    interface Condition {
        boolean holds();
    }

    private static RapidAction app;

    /**
     * The game is started once and shared, so each test begins wherever the previous one left it.
     */
    static synchronized RapidAction game() throws Exception {
        if (app == null) {
            // Binding port 0 lets the system choose a free port; it is closed again so the backend
            // can take it.
            ServerSocket socket = new ServerSocket(0);
            String port = "" + socket.getLocalPort();
            socket.close();
            // Stderr is merged into stdout, so a startup error also ends the wait on the first
            // line below.
            final Process backend = new ProcessBuilder("python3", "stubs/backend.py", port).redirectErrorStream(true).start();
            // Only one backend and game exist per JVM, so the backend is stopped only when the JVM
            // exits.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    backend.destroy();
                }
            });
            // Blocks until the backend prints its first line, before the game is started and can
            // connect.
            new BufferedReader(new InputStreamReader(backend.getInputStream())).readLine();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "128", "160", "RapidAction" });
            // Later helpers read app.engine, so this waits for the engine to be set as well as for
            // the MIDlet.
            waitFor(new Condition() {
                public boolean holds() {
                    return MIDletBridge.getCurrentMIDlet() instanceof RapidAction && ((RapidAction) MIDletBridge.getCurrentMIDlet()).engine != null;
                }
            });
            app = (RapidAction) MIDletBridge.getCurrentMIDlet();
        }
        return app;
    }

    /** The game at its main menu, past the sound prompt (sound on) and the intro. */
    static RapidAction menu() throws Exception {
        game();
        waitFor(new Condition() {
            public boolean holds() {
                return app.gameScreen.state == -1 || app.gameScreen.state == 2;
            }
        });
        // Only the first start shows the prompt. Star chooses sound on here, while StartTest
        // chooses off with the pound key.
        if (app.gameScreen.state == -1) {
            key(Canvas.KEY_STAR);
            waitForState(1);
            press(Canvas.FIRE);
            waitForState(2);
        }
        return app;
    }

    /** From the main menu, Start Game and the location at that list index, into the game. */
    static void startLocation(int index) {
        press(Canvas.FIRE);
        waitForState(30);
        // There is no timeout here, so the index must exist in the list.
        while (app.gameScreen.selectedItem != index) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
        waitFor(new Condition() {
            public boolean holds() {
                // Returns on state 2 too, so callers must check which screen they got.
                return app.display.getCurrent() == app.gameCanvas || app.gameScreen.state == 2;
            }
        });
    }

    static void waitFor(Condition condition) {
        // Fails after 20 seconds and polls every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitForState(final int state) {
        waitFor(new Condition() {
            public boolean holds() {
                return app.gameScreen.state == state;
            }
        });
    }

    /** A game action (Canvas.UP, FIRE, ...) pressed on the screen shown. */
    static void press(int gameAction) {
        key(app.gameScreen.getKeyCode(gameAction));
    }

    /** A key pressed and released on the screen shown, as the phone hands it on; waits for it. */
    static void key(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(app).getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        settle();
    }

    /** Waits until the phone's event queue has handed on what was put in it so far. */
    static void settle() {
        // An array, so that the anonymous class can set the flag.
        final boolean[] done = new boolean[1];
        // The runnable runs on the event thread after the events queued before it, so it marks the
        // key as handled.
        app.display.callSerially(new Runnable() {
            public void run() {
                done[0] = true;
            }
        });
        waitFor(new Condition() {
            public boolean holds() {
                return done[0];
            }
        });
    }

    /** Stops the frame loop, so that a test runs the game's ticks itself. */
    static void stopEngine() throws InterruptedException {
        app.engine.running = false;
        // Joining ensures the frame loop has stopped before ticks() runs the game from the test
        // thread.
        app.engine.join();
    }

    static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            app.gameCanvas.tick();
        }
    }

    /** Holds a direction down for that many game ticks. */
    static void hold(int gameAction, int count) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(app).getDisplayAccess();
        int keyCode = app.gameScreen.getKeyCode(gameAction);
        display.keyPressed(keyCode);
        settle();
        // The ticks run while the key is still down.
        ticks(count);
        display.keyReleased(keyCode);
        settle();
    }

    static void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
