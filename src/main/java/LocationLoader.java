import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Gets a location's map and prepares the game on it while the menu shows the loading screen. Mode
 * 0 is the default location, whose map ships with the game; mode 1 downloads the named
 * location's map from the game's backend. A failed download goes back to the main menu.
 */
final class LocationLoader extends Thread {
    private final RapidAction app;
    private final int mode;
    private final String location;
    /**
     * The menu thread reads these while this thread writes them.
     */
    volatile boolean finished;
    volatile int progress;

    LocationLoader(RapidAction app, int mode, String location) {
        this.app = app;
        this.mode = mode;
        this.location = location;
    }

    public void run() {
        try {
            if (mode == 0) {
                app.gameCanvas.mapImage = Image.createImage("/maps/chicago.png");
            } else {
                app.gameCanvas.mapImage = download();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // On failure, finished stays false and the menu returns to state 2, the main menu.
            app.gameScreen.state = 2;
            return;
        }
        // Images and the level are prepared only once the map is set, since startLevel builds the
        // routes from mapImage.
        app.gameCanvas.loadImages();
        app.gameCanvas.startLevel();
        finished = true;
    }

    private Image download() throws Exception {
        // The location is appended as given. The entry box's caller turns spaces into '+'.
        HttpConnection conn = (HttpConnection) Connector.open("http://www.bluefinstudio.example/backend/map.asp?location=" + location);
        try {
            // Any status other than 200 throws, and run turns that into the return to the main
            // menu.
            if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new Exception("map " + location + ": HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int ch;
            // Reads a byte at a time until the end of the stream, so no content length is needed.
            while ((ch = in.read()) != -1) {
                bytes.write(ch);
            }
            in.close();
            byte[] data = bytes.toByteArray();
            return Image.createImage(data, 0, data.length);
        } finally {
            // The connection is closed on both success and failure.
            conn.close();
        }
    }
}
