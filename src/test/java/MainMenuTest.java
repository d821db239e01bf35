/*
 * Checks the main menu's keys on the real app: the item cursor wrapping, paging the instructions,
 * switching sound and leaving two info pages on fire. choose, which other tests also use, presses
 * down until the index matches and then presses fire.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void menuWrapsAndInstructionsPageUpAndDown() throws Exception {
        RapidAction app = Running.menu();
        moveTo(app, 0);
        // Up from item 0 wraps to the last item, 6, and down wraps back.
        Running.press(Canvas.UP);
        assertEquals(6, app.gameScreen.menuIndex);
        Running.press(Canvas.DOWN);
        assertEquals(0, app.gameScreen.menuIndex);
        choose(app, 1);
        Running.waitForState(11);
        // Ten presses stop at page 8, so paging stops at the last page instead of wrapping.
        for (int i = 0; i < 10; i++) {
            Running.press(Canvas.DOWN);
        }
        assertEquals(8, app.gameScreen.helpPage);
        Running.press(Canvas.UP);
        assertEquals(7, app.gameScreen.helpPage);
        Running.press(Canvas.FIRE);
        Running.waitForState(2);
    }

    @Test
    public void soundSwitchesOffAndOn() throws Exception {
        RapidAction app = Running.menu();
        choose(app, 2);
        Running.waitForState(2);
        // Selecting item 2 flips soundOff and rewrites the shared static label. Fire again, with
        // the cursor still there, flips both back.
        assertEquals("Sound OFF", GameScreen.mainMenuItems[2]);
        assertEquals(1, app.gameScreen.soundOff);
        Running.press(Canvas.FIRE);
        Running.waitForState(2);
        assertEquals("Sound ON", GameScreen.mainMenuItems[2]);
        assertEquals(0, app.gameScreen.soundOff);
    }

    @Test
    public void topScoreAndAboutReturnOnFire() throws Exception {
        RapidAction app = Running.menu();
        choose(app, 3);
        Running.waitForState(13);
        Running.press(Canvas.FIRE);
        Running.waitForState(2);
        choose(app, 5);
        Running.waitForState(15);
        Running.press(Canvas.FIRE);
        Running.waitForState(2);
    }

    static void moveTo(RapidAction app, int item) {
        while (app.gameScreen.menuIndex != item) {
            Running.press(Canvas.DOWN);
        }
    }

    /** Moves the main menu cursor to the item and selects it. */
    static void choose(RapidAction app, int item) {
        moveTo(app, item);
        Running.press(Canvas.FIRE);
    }
}
