import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It creates the two canvases and the objects they share once, shows
 * the menu and runs the frame loop. It also listens to the location entry box.
 */
public final class RapidAction extends MIDlet implements CommandListener {
    Display display;
    GameFont font;
    Engine engine;
    GameScreen gameScreen;
    InvasionCanvas gameCanvas;
    PlayerForm playerForm;
    ScoreStore scoreStore;
    TextBox locationEntry;
    int screenWidth, screenHeight, centerX, centerY;
    String gameId = "rapidaction";
    String series = "1";

    protected void startApp() {
        // startApp runs again after every pause. The null check builds everything only on the
        // first start.
        if (display == null) {
            display = Display.getDisplay(this);
            font = new GameFont();
            // ScoreStore must exist before PlayerForm, whose constructor reads playerRecord.
            scoreStore = new ScoreStore();
            gameScreen = new GameScreen(this);
            gameCanvas = new InvasionCanvas(this);
            playerForm = new PlayerForm(this);
            locationEntry = new TextBox("Enter Location of your choice", "", 40, TextField.ANY);
            locationEntry.addCommand(new Command("OK", Command.OK, 1));
            locationEntry.addCommand(new Command("Back", Command.BACK, 2));
            locationEntry.setCommandListener(this);
            // Full screen mode is set before reading the size, so the size covers the whole
            // screen.
            gameScreen.setFullScreenMode(true);
            gameCanvas.setFullScreenMode(true);
            screenWidth = gameScreen.getWidth();
            screenHeight = gameScreen.getHeight();
            centerX = screenWidth / 2;
            centerY = screenHeight / 2;
            // The engine starts last, once every object its loop touches exists.
            engine = new Engine(this);
            engine.start();
            display.setCurrent(gameScreen);
        }
    }

    /** The host pauses the MIDlet: a running game is kept and the pause menu is shown. */
    protected void pauseApp() {
        if (engine != null && engine.mode == 1) {
            // inProgress marks the kept game. State 3 is the pause menu, opened at its first item.
            gameCanvas.inProgress = true;
            gameScreen.menuIndex = 0;
            gameScreen.state = 3;
            // Mode 0 makes the engine update the menu instead of ticking the game.
            engine.mode = 0;
            display.setCurrent(gameScreen);
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (engine != null) {
            // This only stops the loop after its current frame. The thread is not waited for.
            engine.running = false;
        }
    }

    /** OK on the location entry loads the typed place, like a listed one; Back returns to the list. */
    public void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.OK) {
            // Spaces become '+' so the location can go into the map query. Back skips this branch
            // and just shows the menu screen again.
            gameScreen.loader = new LocationLoader(this, 1, locationEntry.getString().replace(' ', '+'));
            gameScreen.loader.start();
            gameScreen.progressTick = 0;
            // Loading state. progressTick restarts for the loading screen.
            gameScreen.state = 62;
        }
        display.setCurrent(gameScreen);
    }
}
