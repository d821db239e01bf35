/*
 * Checks startup on the 128x160 headless device: pound at the sound prompt (state -1) turns sound
 * off, and FIRE past the intro reaches the main menu with introImage null.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashSoundPromptAndIntroLeadToTheMainMenu() throws Exception {
        RapidAction app = Running.game();
        assertEquals(128, app.screenWidth);
        assertEquals(160, app.screenHeight);
        Running.waitForState(-1);
        Running.key(Canvas.KEY_POUND);
        Running.waitForState(1);
        assertEquals("Sound OFF", GameScreen.mainMenuItems[2]);
        assertEquals(1, app.gameScreen.soundOff);
        Running.press(Canvas.FIRE);
        Running.waitForState(2);
        assertEquals(null, app.gameScreen.introImage);
    }
}
