/*
 * Choosing the last main menu item, index 6, must stop the frame loop thread, and the emulator
 * must then no longer run this MIDlet.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitStopsTheGameAndEndsTheMidletThroughTheAdStandIn() throws Exception {
        final RapidAction app = Running.menu();
        MainMenuTest.choose(app, 6);
        Running.waitFor(new Running.Condition() {
            public boolean holds() {
                return !app.engine.isAlive() && MIDletBridge.getCurrentMIDlet() != app;
            }
        });
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }
}
