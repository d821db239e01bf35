/*
 * Drives the shared headless game through the Running helper to check both kinds of pause. In the
 * first test the pound key toggles a pause flag during play, and star then returns to the main
 * menu. In the second, a MIDlet-level pauseApp() opens a pause menu: its first item resumes the
 * same game, and its second leaves it for the location list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {
    @Test
    public void hashPausesAndResumesAndStarLeavesToTheMainMenu() throws Exception {
        final RapidAction app = Running.menu();
        Running.startLocation(4);
        Running.key(Canvas.KEY_POUND);
        assertTrue(app.gameCanvas.paused);
        int cursorY = app.gameCanvas.cursorY;
        // Zero test ticks are run, but the engine's own frame loop keeps going during the 300 ms
        // wait, so an unchanged cursorY shows that paused play ignores the held direction.
        Running.hold(Canvas.DOWN, 0);
        Running.pause(300);
        assertEquals(cursorY, app.gameCanvas.cursorY);
        Running.key(Canvas.KEY_POUND);
        assertFalse(app.gameCanvas.paused);
        Running.key(Canvas.KEY_STAR);
        // State 2 is the main menu that Running.menu() waits for.
        Running.waitForState(2);
        assertEquals(0, app.engine.mode);
        assertTrue(app.display.getCurrent() == app.gameScreen);
    }

    @Test
    public void pausingTheMidletOpensThePauseMenuAndContinueGoesOnWithTheSameGame() throws Exception {
        final RapidAction app = Running.menu();
        Running.startLocation(4);
        // The phase reached here is checked again after the pause, showing the game resumed rather
        // than restarted.
        Running.key(Canvas.KEY_NUM0);
        assertEquals(3, app.gameCanvas.phase);
        MIDletBridge.getMIDletAccess(app).pauseApp();
        assertEquals(3, app.gameScreen.state);
        assertTrue(app.gameCanvas.inProgress);
        Running.press(Canvas.FIRE);
        Running.waitFor(new Running.Condition() {
            public boolean holds() {
                return app.display.getCurrent() == app.gameCanvas && app.engine.mode == 1;
            }
        });
        assertEquals(3, app.gameCanvas.phase);
        assertFalse(app.gameCanvas.inProgress || app.gameCanvas.paused);
        MIDletBridge.getMIDletAccess(app).pauseApp();
        // DOWN then FIRE picks the second pause item, which leads to state 30, the list
        // startLocation() waits on.
        Running.press(Canvas.DOWN);
        Running.press(Canvas.FIRE);
        Running.waitForState(30);
        assertFalse(app.gameCanvas.inProgress);
    }
}
