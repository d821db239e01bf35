/*
 * Runs the network jobs against a backend: downloading listed and typed locations, submitting a
 * score and reading the global scorecard, plus the fallbacks when no backend answers. Two tests
 * redirect HTTP by setting http.proxyPort to a local port and restore it in finally. One points it
 * at a port with nothing listening, so connections fail; the other points it at a ServerSocket
 * that answer serves one request at a time. command fires a soft-key command of a given type on
 * the shown screen through the emulator's display access.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** The jobs that talk to the game's backend, here the stand-in that the test run starts. */
public class OnlineTest {
    @Test
    public void listedLocationsAreDownloadedAndPlayed() throws Exception {
        RapidAction app = Running.menu();
        Running.startLocation(0);
        assertPlaying(app);
        // Both maps' pixels are kept so the test can tell that the second download replaced the
        // first.
        int[] dubai = new int[200 * 200];
        app.gameCanvas.mapImage.getRGB(dubai, 0, 200, 0, 0, 200, 200);
        Running.key(Canvas.KEY_STAR);
        Running.waitForState(2);
        Running.startLocation(9);
        assertPlaying(app);
        int[] cairo = new int[200 * 200];
        app.gameCanvas.mapImage.getRGB(cairo, 0, 200, 0, 0, 200, 200);
        assertTrue(!java.util.Arrays.equals(dubai, cairo));
        Running.key(Canvas.KEY_STAR);
        Running.waitForState(2);
    }

    @Test
    public void aLocationOfYourChoiceIsPlayedAndAnEmptyOneGoesBackToTheMenu() throws Exception {
        RapidAction app = Running.menu();
        // Fire on item 0 opens the location list, state 30, where '0' shows the entry box and Back
        // returns to the list.
        Running.press(Canvas.FIRE);
        Running.waitForState(30);
        Running.key(Canvas.KEY_NUM0);
        assertTrue(app.display.getCurrent() == app.locationEntry);
        command(app, Command.BACK);
        assertEquals(30, app.gameScreen.state);
        Running.key(Canvas.KEY_NUM0);
        app.locationEntry.setString("Eiffel Tower");
        // The typed space becomes '+' in the request. The wait accepts either the game or the
        // menu, so a failed load cannot hang the test.
        command(app, Command.OK);
        Running.waitFor(new Running.Condition() {
            public boolean holds() {
                return app.display.getCurrent() == app.gameCanvas || app.gameScreen.state == 2;
            }
        });
        assertPlaying(app);
        Running.key(Canvas.KEY_STAR);
        Running.waitForState(2);
        Running.press(Canvas.FIRE);
        Running.waitForState(30);
        Running.key(Canvas.KEY_NUM0);
        app.locationEntry.setString("");
        // An empty location fails to load, which returns to the main menu.
        command(app, Command.OK);
        Running.waitForState(2);
    }

    @Test
    public void aSubmittedScoreReachesTheBackendAndTheGlobalScorecardShowsIt() throws Exception {
        final RapidAction app = Running.menu();
        Running.startLocation(4);
        // A forced game over at level 2 with 300 money; the top score asserted below is 1900.
        app.gameCanvas.level = 2;
        app.gameCanvas.money = 300;
        app.gameCanvas.gameOver = true;
        Running.press(Canvas.FIRE);
        Running.waitForState(29);
        Running.key(Canvas.KEY_STAR);
        assertTrue(app.display.getCurrent() == app.playerForm);
        ((javax.microedition.lcdui.TextField) app.playerForm.get(0)).setString("Ann Lee");
        ((javax.microedition.lcdui.TextField) app.playerForm.get(1)).setString("ann@example.org");
        command(app, Command.OK);
        Running.waitForState(60);
        // Two rights and one down on the country list select the country stored as Canada.
        Running.press(Canvas.RIGHT);
        Running.press(Canvas.RIGHT);
        Running.press(Canvas.DOWN);
        Running.press(Canvas.FIRE);
        Running.waitForState(2);
        assertEquals("Ann Lee::ann@example.org::Canada::", app.scoreStore.playerRecord);
        assertEquals(1900, app.scoreStore.topScores[0]);
        MainMenuTest.choose(app, 4);
        Running.waitForState(14);
        Running.key(Canvas.KEY_STAR);
        Running.waitForState(28);
        // The card shows the name with '_' for its space, and the empty rows up to ten show '-'.
        assertEquals("1. Ann_Lee 1900", app.gameScreen.scoreEntries[0]);
        assertEquals("10. -", app.gameScreen.scoreEntries[9]);
        for (int i = 0; i < 7; i++) {
            Running.press(Canvas.DOWN);
        }
        // Seven downs stop at page 5, the last page.
        assertEquals(5, app.gameScreen.scorePage);
        Running.press(Canvas.FIRE);
        Running.waitForState(2);
    }

    @Test
    public void withNoBackendTheScorecardAndAListedMapGoBackToTheMenu() throws Exception {
        RapidAction app = Running.menu();
        MainMenuTest.choose(app, 4);
        Running.waitForState(14);
        Running.key(Canvas.KEY_POUND);
        Running.waitForState(2);
        String port = System.getProperty("http.proxyPort");
        // Port 0 picks a free port, which is closed at once so nothing listens there. The
        // scorecard and a listed map then both fall back to the menu.
        ServerSocket socket = new ServerSocket(0);
        System.setProperty("http.proxyPort", "" + socket.getLocalPort());
        socket.close();
        try {
            Running.press(Canvas.FIRE);
            Running.waitForState(14);
            Running.key(Canvas.KEY_STAR);
            Running.waitForState(2);
            MainMenuTest.moveTo(app, 0);
            Running.startLocation(1);
            assertEquals(2, app.gameScreen.state);
            assertTrue(app.display.getCurrent() == app.gameScreen);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void theBackendIsAskedOffTheKeyThreadAndAShortScorecardIsShown() throws Exception {
        RapidAction app = Running.menu();
        String port = System.getProperty("http.proxyPort");
        ServerSocket backend = new ServerSocket(0);
        System.setProperty("http.proxyPort", "" + backend.getLocalPort());
        try {
            // With a submit pending, fire must return while still in state 60: the request runs
            // off the key thread and finishes only after answer replies.
            app.playerForm.submitRequested = true;
            app.gameScreen.state = 60;
            Running.press(Canvas.FIRE);
            assertEquals(60, app.gameScreen.state);
            answer(backend, "OK");
            Running.waitForState(2);
            MainMenuTest.choose(app, 4);
            Running.waitForState(14);
            Running.key(Canvas.KEY_STAR);
            // The scorecard does the same: it stays in state 14 until the backend answers.
            assertEquals(14, app.gameScreen.state);
            // A body with only two entries makes a card shorter than a page, so down keeps the
            // page and painting must still work.
            answer(backend, "1. Bob 400~~2. Amy 300~~{2");
            Running.waitForState(28);
            int page = app.gameScreen.scorePage;
            Image screen = Image.createImage(128, 160);
            app.gameScreen.paint(screen.getGraphics());
            Running.press(Canvas.DOWN);
            assertEquals(page, app.gameScreen.scorePage);
            app.gameScreen.paint(screen.getGraphics());
            Running.press(Canvas.FIRE);
            Running.waitForState(2);
            MainMenuTest.moveTo(app, 0);
        } finally {
            System.setProperty("http.proxyPort", port);
            backend.close();
        }
    }

    /** Answers the next request that reaches the backend with that body. */
    static void answer(ServerSocket backend, String body) throws Exception {
        Socket socket = backend.accept();
        BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        // Skips request lines up to the blank one that ends the headers. body.length() counts
        // characters, which matches the bytes for these ASCII bodies.
        while (request.readLine().length() > 0) {
        }
        socket.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes());
        socket.close();
    }

    static void assertPlaying(RapidAction app) {
        assertTrue(app.display.getCurrent() == app.gameCanvas);
        assertEquals(200, app.gameCanvas.mapImage.getWidth());
        // Two or more attack slots mean routes were found on the downloaded map.
        assertTrue(app.gameCanvas.slotCount >= 2);
    }

    /** The phone's soft key for a command of that type on the screen shown. */
    static void command(RapidAction app, int type) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(app).getDisplayAccess();
        Displayable shown = display.getCurrent();
        display.commandAction(new Command("", type, 1), shown);
        Running.settle();
    }
}
