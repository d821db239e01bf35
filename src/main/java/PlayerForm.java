import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks the player's name and e-mail after a game; OK goes on to the country list of the menu. It
 * also keeps the score that is stored and submitted.
 */
final class PlayerForm extends Form implements CommandListener {
    private final RapidAction app;
    private final TextField nameField;
    private final TextField emailField;
    String playerName = "";
    String email = "";
    String country = "";
    int score;
    boolean submitRequested;

    PlayerForm(RapidAction app) {
        super("Your details");
        this.app = app;
        // The stored record is "name::email::country::". Only the name and e-mail prefill the
        // form, and with no "::" both stay empty.
        String record = app.scoreStore.playerRecord;
        if (record.indexOf("::") != -1) {
            playerName = record.substring(0, record.indexOf("::"));
            record = record.substring(record.indexOf("::") + 2);
            email = record.substring(0, record.indexOf("::"));
        }
        nameField = new TextField("Name", playerName, 30, TextField.ANY);
        emailField = new TextField("E-mail", email, 60, TextField.EMAILADDR);
        append(nameField);
        append(emailField);
        addCommand(new Command("OK", Command.OK, 1));
        setCommandListener(this);
    }

    /**
     * Only OK is added, so any command keeps the typed fields and goes to state 60, the country
     * list.
     */
    public void commandAction(Command command, Displayable displayable) {
        playerName = nameField.getString();
        email = emailField.getString();
        app.gameScreen.state = 60;
        app.display.setCurrent(app.gameScreen);
    }

    /** Puts the last game's score into the top five, which stay best first. */
    void insertScore() {
        score = app.gameCanvas.finalScore;
        int[] top = app.scoreStore.topScores;
        for (int i = 0; i < top.length; i++) {
            // Strictly greater, so a score that ties an entry goes below it, and one that does not
            // beat the fifth is dropped. For example, 350 into 900, 500, 300, 200, 100 gives 900,
            // 500, 350, 300, 200.
            if (score > top[i]) {
                // arraycopy handles the overlapping shift. The last entry falls off the end.
                System.arraycopy(top, i, top, i + 1, top.length - i - 1);
                top[i] = score;
                return;
            }
        }
    }
}
