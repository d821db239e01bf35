/*
 * Runs the front-end screens of the game as one state machine on a single canvas: splash, sound
 * prompt, intro, main and pause menus, help, score tables, the global scorecard, location and
 * country pickers, a loading bar and the exit advert. The integer state picks what paint draws.
 * Key handlers and handleSelect only change state and cursor fields, and update then repaints.
 * Some states draw nothing: paint switches them to another state, and the next repaint shows that
 * screen. Background threads for the score fetch and score submission also write state, so the
 * next frame shows their result.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Draws its text through the owning app's font object, and hands control to the app's game canvas,
 * player form and location entry screens through the app's display.
 */
public final class GameScreen extends Canvas {
    /**
     * Set by handleSelect when a location is chosen. Update and the loading screen (state 62) poll
     * its finished and progress fields, and paint sets it to null once loading is finished.
     */
    LocationLoader loader;
    /**
     * Filled one character at a time by fetchScores, then cut down entry by entry by parseScores.
     */
    private String responseBody;

    /**
     * The intro, sound and logo images are dropped in state -2. The menu background and press
     * image are dropped by releaseResources.
     */
    Image introImage;
    Image soundImage;
    Image menuBackground;
    Image logoImage;
    Image pressImage;

    /**
     * Zero means music may play: update starts the player only when this is 0. One means muted.
     */
    int soundOff;
    /**
     * Grows by 5 on each splash paint and is also the width in pixels of the black bar. It reaches
     * 100 after 20 paints, which ends the splash.
     */
    int splashProgress;
    /**
     * Counts 0 to 49 over and over in update while loading. Paint divides it into groups of four
     * ticks to choose which boxes to light.
     */
    int progressTick;
    int menuIndex;   // Cursor position
    /**
     * Menu choices map straight onto ids: the main menu gives 10 plus the cursor and the pause
     * menu gives 20 plus the cursor.
     */
    int state;    // Current screen id
    /**
     * helpPage is the first of eight help lines shown, from 0 to 8. scorePage is the first of five
     * score rows shown. scoreCount is the entry count sent by the server.
     */
    int helpPage, scorePage, scoreCount;
    String[] scoreEntries;
    /**
     * Counts 0 to 19 over and over in update while the location list is shown.
     */
    int blinkTick = 0;

    Player player;

    /**
     * The advert settings and the flag are static, so they hold across all instances. The flag
     * stops a second advert from starting when paint runs again in the exit state.
     */
    static Hashtable configHashTable;
    static MIDlet vservMidlet;
    static boolean isEndInstanceRunning;

RapidAction app;
/**
 * The order matters: handleSelect turns item i into state 10 + i, so Start is 10 and Exit is 16.
 * Entry 2 is rewritten in place when the sound is toggled.
 */
static String[ ] mainMenuItems =
 { "Start Game", "Instructions", "Sound ON", "Top Score", "Global Scorecard", "About Bluefin Studio", "Exit" };
/**
 * Item i becomes state 20 + i: 20 continue, 21 new game, 22 main menu, 23 exit.
 */
static String[ ] gameMenuItems =
 { "Continue Game", "New Game", "Main menu",  "Exit" };
static String[ ] scorecardNotice =
 { "Retrieval of Global", "Scorecard will", "depend on carrier", "networks and handset", "compatibility" };
/**
 * Ten rows, indexed by selectedItem from 0 to 9. Six of them are visible at a time, starting at
 * scrollOffset.
 */
static String[ ] locationDescriptions =
 { ". Dubai, Burj", ". Taipei, Taipei 101", ". Melbourne, Melbourne Tennis Park", ". San Fransisco, Chinatown",
    ". Chicago, Sears Towers", ". Washington D.C., Lincoln Memorial", ". New York, Lincoln Memorial",
    ". London, Stock Exchange", ". Russia, Kremlin", ". Cairo, Cairo Tower" };
static String[ ] submitNotice =
 { "Submit your score to", "compete with gamers", "all round the globe.", "(This feature will",
    "depend on carrier ", "networks and handset", "compatibility.)" };
static String[ ] factTexts =
 { "Did you know that", "delicacy? Fugu is a", "fatal Now experience", "the same heart", "pounding but yet", "deliciously prepared",
    "menu of games @", "www.bluefinstudio.example.", "What r u waiting for?", "Get Hooked!" };
/**
 * Sixteen lines shown eight at a time. With helpPage capped at 8, the highest index drawn is 7 + 8
 * = 15, which is the last line.
 */
static String[ ] helpTexts =
 { "Deploy the Rapid", "Action Force at", "strategic locations", "to avert the invasion.", "Press 0 to activate", "the menu. The computer",
    "automatically scans", "possible routes that", "the enemy may follow.", "Choose and place your", "weapons to ensure",
    "maximum coverage. Each", "weapon costs money,", "so choose wisely. Once", "you are ready, press", "0 to start." };
/**
 * Scrolled across the bottom strip of the location screen. Its x runs from 130 down to -490, then
 * wraps.
 */
static String locationHint="Press 0 to Enter Location of your choice. Press 5/Joystick to select current location.";
/**
 * scrollOffset is the top visible row of the location list, and selectedItem is the highlighted
 * row. textOffset is the sideways marquee shift, used only for the highlighted row.
 */
int scrollOffset = 4, selectedItem, textOffset;
int scrollX;
String locationName = "Sears Towers";
/**
 * Twenty-six letters, one for each row of countriesByLetter.
 */
String[ ] letterLabels = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u",
    "v", "w", "x", "y", "z" };
/**
 * countryLetter runs 0 to 25 and wraps. countryIndex is a row inside
 * countriesByLetter[countryLetter], and it is reset to 0 whenever the letter changes so it stays
 * in range.
 */
int countryLetter, countryIndex;
/**
 * Every row ends with "other", so no row is empty and countryIndex 0 is always valid.
 */
String[ ][ ] countriesByLetter;

public GameScreen( RapidAction app ) {
    this.app = app;
    // The three intro images load in order in one try block. If an earlier one throws, the later
    // ones stay null and the error is dropped.
    try {
        introImage = Image.createImage( "/intro.png" );
        soundImage = Image.createImage( "/sound.png" );
        logoImage = Image.createImage( "/fuguLogo.png" );
    } catch ( Exception exception ) {
    }
    // Loads the music player and the menu images before the country table is built.
    loadResources();
    countriesByLetter = new String[ ][ ]
     { { "Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other" },
        { "Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other" },
        { "Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other" },
        { "Denmark", "other" },
        { "Ecuador", "Egypt", "Estonia", "Ethiopia", "other" },
        { "Finland", "France", "other" },
        { "Germany", "Ghana", "Greece", "other" },
        { "Hong Kong", "Hungary", "other" },
        { "India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other" },
        { "Jamaica", "Japan", "Jordan", "other" },
        { "Kazakhstan", "Kenya", "Kuwait", "other" },
        { "Latvia", "Lebanon", "Libya", "Lithuania", "other" },
        { "Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other" },
        { "Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other" },
        { "Oman", "other" },
        { "Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other" },
        { "Qatar", "other" },
        { "Romania", "Russia", "other" },
        { "Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland",
           "Syria", "other" },
        { "Taiwan", "Tanzania", "Thailand", "Turkey", "other" },
        { "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other" },
        { "Venezuela", "Vietnam", "other" },
        { "other" },
        { "other" },
        { "Yemen", "other" },
        { "Zambia", "Zimbabwe", "other" } };
}

/**
 * Builds the intro MIDI player from a resource. Media errors are printed, and image loading still
 * goes on after them. Any image failure ends the method silently, leaving the remaining fields
 * null.
 */
final void loadResources() {
    try {
        try {
            player = Manager.createPlayer( getClass().getResourceAsStream( "/sound/intro.mid" ), "audio/midi" );
            player.prefetch();
            player.realize();
        } catch ( IOException ioe ) {
           System.out.println( "" + ioe );
        } catch ( MediaException me ) {
           me.printStackTrace();
        }
        menuBackground = Image.createImage( "/menubg.png" );
        pressImage = Image.createImage( "/pess.png" );
        // Loaded but not kept
        Image.createImage( "/tv/tbg.png" );
        Image.createImage( "/tv/f0.png" );
        Image.createImage( "/tv/f1.png" );
        Image.createImage( "/tv/f2.png" );
        Image.createImage( "/tv/f3.png" );
        Image.createImage( "/tv/tbg1.png" );
    } catch ( Exception exception ) {
    }
}

/**
 * Drops references to the player and the menu images before play starts. With the player null,
 * update's player.start throws, and its catch block absorbs that.
 */
final void releaseResources() {
    player = null;
    menuBackground = null;
    pressImage = null;
}

// Draw text lines using font style
private void drawTextList( Graphics g, String[ ] lines, int x, int y, int lineHeight ) {
    app.font.setStyle( 2 );
    for ( int i = 0; i < lines.length; i++ ) {
        app.font.drawString( g, lines[ i ], x, y + i * lineHeight, 17, 1 );
    }
}
/**
 * Rows are 16 pixels apart. The selected row uses style 3 and the others use style 2.
 */
private void drawMenu( Graphics g, String[ ] items, int selected, int startY ) {
    for ( int i = 0; i < items.length; i++ ) {
        if ( i == selected ) {
            app.font.setStyle( 3 );
            app.font.drawString( g, items[ i ], app.centerX, startY + i * 16, 17, 1 );
            g.setColor( 255, 0, 0 );
        } else {
            app.font.setStyle( 2 );
            app.font.drawString( g, items[ i ], app.centerX, startY + i * 16, 17, 1 );
        }
    }
}

public final void paint( Graphics g ) {
    // Clips to the full screen first, because some cases fill or draw across the whole area.
    g.setClip( 0, 0, app.screenWidth, app.screenHeight );
    switch ( state ) {
        // Reached from the intro screen. Frees the three intro images and goes on to the main menu
        // without drawing this frame.
        case -2:  // Drop intro images
            introImage = null;
            soundImage = null;
            logoImage = null;
            state = 2;
            return;
        case 0:  // Splash screen
            g.setColor( 255, 255, 255 );
            g.fillRect( 0, 0, app.screenWidth, app.screenHeight );
            // Advances before drawing. After the fifth paint the bar is 25 wide, and the equality
            // test at 100 works because 5 divides 100.
            splashProgress += 5;
            g.drawImage( logoImage, app.centerX, app.centerY, 3 );
            g.setColor( 255, 0, 0 );
            // Draws a 100-pixel red track first, so the black fill drawn next over it shows the
            // progress.
            g.fillRect( 14, 140, 100, 8 );
            g.setColor( 0, 0, 0 );
            g.fillRect( 14, 140, splashProgress, 8 );
            if ( splashProgress == 100 ) {
                state = -1;
                splashProgress = 0;
            }
            return;
        case 1:  // Intro screen
            g.drawImage( introImage, 0, 0, 20 );
            return;
        // The Yes and No labels match keyPressed, where -6 or star chooses Yes and -7 or pound
        // chooses No. Both choices lead to the intro screen.
        case -1:  // Sound prompt
            g.setColor( 255, 255, 255 );
            g.fillRect( 0, 0, app.screenWidth, app.screenHeight );
            g.drawImage( soundImage, app.centerX, app.centerY, 3 );
            g.setColor( 0, 0, 0 );
            g.fillRect( 0, app.screenHeight - 20, app.screenWidth, 20 );
            app.font.setStyle( 2 );
            app.font.drawString( g, "(#)No", 108, app.screenHeight - 15, 17, 1 );
            app.font.drawString( g, "Yes(*)", 20, app.screenHeight - 15, 17, 1 );
            return;
        case 2:  // Main menu
            g.drawImage( menuBackground, 0, 0, 20 );
            drawMenu( g, mainMenuItems, menuIndex, 40 );
            return;
        case 3:  // Pause menu
            g.drawImage( menuBackground, 0, 0, 20 );
            drawMenu( g, gameMenuItems, menuIndex, 40 );
            return;
        // States 20 to 23 come from the pause menu and draw nothing. Each one sets the next state
        // for the following paint.
        case 23:  // Exit
            // Goes through state 16, which closes the app and shows the closing advert.
            state = 16;
        break;
        case 22:  // Back to Main Menu
            menuIndex = 0;
            state = 2;
        break;
        case 21:  // Start New Game
            // Clearing the in-progress flag makes state 10 open the location picker instead of
            // resuming.
            app.gameCanvas.inProgress = false;
            state = 10;
            menuIndex = 0;
        break;
        case 20:  // Continue Game
            state = 10;
        break;
        // A game in progress goes to state 61 to resume. Otherwise the location picker is reset:
        // row 4 is selected, rows 4 to 9 are visible, there is no marquee shift, and the hint
        // starts just off the right edge at x 130.
        case 10:  // Start or continue game
            if ( app.gameCanvas.inProgress ) { // Game in progress
                state = 61;
        } else {
                scrollOffset = 4;
                scrollX = 130;
                selectedItem = 4;
                textOffset = 0;
                state = 30;
            }
         break;
        case 11:  // Instructions / Help
            g.drawImage( menuBackground, 0, 0, 20 );
            // Shows lines helpPage to helpPage + 7, 12 pixels apart. The brace markers show that
            // more lines exist above or below.
            for ( int i = 0; i < 8; i++ ) {
                app.font.drawString( g, helpTexts[ i + helpPage ], app.centerX, 40 + i * 12, 17, 1 );
             }
             if ( helpPage > 0 ) {
                app.font.drawString( g, "{", app.centerX, 150, 17, 1 );
            }
            if ( helpPage < 8 ) {
                app.font.drawString( g, "}", app.centerX, 150, 17, 1 );
            }
        break;
        case 61:  // Resume game
            // Frees the menu images and the player first, then resumes the game canvas. Both the
            // in-progress and paused flags are cleared before the display switches.
            releaseResources();
            app.gameCanvas.resume();
            app.gameCanvas.inProgress = false;
            app.gameCanvas.paused = false;
            app.engine.mode = 1;
            app.display.setCurrent( app.gameCanvas );
        break;
        case 12:  // Toggle sound
            // Stop and start are each wrapped in a try, because the player may be null or may
            // throw. Calling repaint here shows the main menu at once, and menuIndex stays at 2 so
            // the cursor remains on the sound item.
            if ( soundOff == 0 ) {
                try {
                    player.stop();
                } catch ( Exception ignored ) {
                }
                soundOff = 1;
                mainMenuItems[ 2 ] = "Sound OFF";
            state = 2;
                repaint();
                return;
            } else {
                try {
                    player.start();
                } catch ( Exception ignored ) {
                }
                soundOff = 0;
                mainMenuItems[ 2 ] = "Sound ON";
                state = 2;
                repaint();
                return;
            }
        case 13:  // Top Score table
            app.font.setStyle( 2 );
            g.drawImage( menuBackground, 0, 0, 20 );
            String[ ] headers = { "Top5", "1", "2", "3", "4", "5" };
            // Reads five entries from topScores, so that array must hold at least five values.
            // Each row is 16 pixels apart with a red rule 10 pixels under its top.
            String[ ] values = { "Score", "" + app.scoreStore.topScores[ 0 ], "" + app.scoreStore.topScores[ 1 ], "" + app.scoreStore.topScores[ 2 ], "" + app.scoreStore.topScores[ 3 ], "" + app.scoreStore.topScores[ 4 ] };
            for ( int i = 0; i < headers.length; i++ ) {
                app.font.drawString( g, headers[ i ], 30, 40 + i * 16, 17, 1 );
                app.font.drawString( g, values[ i ], 90, 40 + i * 16, 17, 1 );
                g.setColor( 255, 0, 0 );
                g.drawLine( 8, 50 + i * 16, 112, 50 + i * 16 );
            }
        break;
        case 14:  // Global Scorecard notice
            g.drawImage( menuBackground, 0, 0, 20 );
            // Star or -6 here starts fetchScores on a new thread, and pound or -7 returns to the
            // main menu.
            drawTextList( g, scorecardNotice, app.centerX, 50, 14 );
            app.font.drawString( g, "(#)Back", 100, 140, 17, 1 );
            app.font.drawString( g, "Continue(*)", 30, 140, 17, 1 );
        return;
        case 15:  // About screen
            g.drawImage( menuBackground, 0, 0, 20 );
            drawTextList( g, factTexts, app.centerX, 35, 12 );
        return;
        case 16:  // Exit with closing ad
            // The app is destroyed before the advert is built. The state stays 16, so each later
            // paint reaches the flag check and returns.
            app.destroyApp( false );
            vservMidlet = app;
            if ( isEndInstanceRunning ) {
                return;
            }
            isEndInstanceRunning = true;
            configHashTable = new Hashtable();
            configHashTable.put( "staticAdOnlyOnFailure", "false" );
            configHashTable.put( "zoneId", "YOUR_ZONE_ID" );
            configHashTable.put( "viewMandatory", "true" );
            configHashTable.put( "staticAdResource", "Your_Resource_Name.Extention" );
            configHashTable.put( "supportedScreens", "352x288|300x250|216x162|168x126|120x90" );
            configHashTable.put( "staticAdPosition", "0" );
            configHashTable.put( "staticAdTemplate", "staticAd_end.txt" );
            configHashTable.put( "showAds", "true" );
            new VservManager( vservMidlet, configHashTable ).showAtEnd();
        return;
        case 28:  // Global scores
            g.drawImage( menuBackground, 0, 0, 20 );
            // Draws up to five entries from scorePage, 22 pixels apart. The length check lets
            // lists shorter than five draw without going out of bounds.
            for ( int i = 0; i < 5 && i + scorePage < scoreEntries.length; i++ ) {
                g.setColor( 255, 0, 0 );
                g.drawLine( 8, 58 + i * 22, 112, 58 + i * 22 );
                app.font.drawString( g, scoreEntries[ i + scorePage ], app.centerX, 42 + i * 22, 17, 1 );
            }
            if ( scorePage > 0 ) {
                app.font.drawString( g, "{", app.centerX, 150, 17, 1 );
            }
            // The down marker shows while another page step is possible. For 8 entries, that is
            // while scorePage is below 3.
            if ( scorePage < scoreEntries.length - 5 ) {
                app.font.drawString( g, "}", app.centerX, 150, 17, 1 );
        }
        break;
        case 29:  // Submit score
            g.drawImage( menuBackground, 0, 0, 20 );
            drawTextList( g, submitNotice, app.centerX, 40, 13 );
            app.font.drawString( g, "(#)No", 100, 140, 17, 1 );
            app.font.drawString( g, "Yes(*)", 20, 140, 17, 1 );
            return;
        case 30:  // Select location
            g.drawImage( menuBackground, 0, 0, 20 );
            // Draws rows scrollOffset to scrollOffset + 5. This stays inside the ten descriptions
            // because the key handlers keep scrollOffset between 0 and 4. For example, offset 4
            // shows rows 4 to 9.
            for ( int i = scrollOffset; i < 6 + scrollOffset; i++ ) {
                if ( i == selectedItem ) {
                    app.font.setStyle( 3 );
                    // Only the highlighted row is shifted by textOffset. This lets update scroll
                    // long names sideways like a marquee.
                    app.font.drawString( g, locationDescriptions[ i ], 15 + textOffset, 40 + ( i - scrollOffset ) * 16, 20, 1 );
                    g.setColor( 255, 255, 255 );
                    g.drawLine( 0, 52 + ( i - scrollOffset ) * 16, 128, 52 + ( i - scrollOffset ) * 16 );
       } else {
                    app.font.setStyle( 2 );
                    app.font.drawString( g, locationDescriptions[ i ], 15, 40 + ( i - scrollOffset ) * 16, 20, 1 );
                    g.drawLine( 27, 40 + ( i - scrollOffset ) * 16, 27, 40 + ( i - scrollOffset ) * 16 );
                    g.setColor( 255, 255, 255 );
                    g.drawLine( 0, 52 + ( i - scrollOffset ) * 16, 128, 52 + ( i - scrollOffset ) * 16 );
                }
            }
            // Blacks out the bottom strip before the scrolling hint is drawn over it.
            g.setColor( 0, 0, 0 );
            g.fillRect( 0, 140, 128, 20 );
            app.font.setStyle( 2 );
            app.font.drawString( g, locationHint, scrollX, 146, 20, 1 );
        return;
        case 60:  // Select country
            g.setColor( 0, 0, 0 );
            g.fillRect( 0, 0, 128, 160 );
            app.font.setStyle( 2 );
            app.font.drawString( g, "your country", app.centerX, 5, 17, 1 );
            app.font.drawString( g, "<", 5, 17, 17, 1 );
            app.font.drawString( g, ">", 124, 17, 17, 1 );
            // Shows eleven letter slots. While the letter is below 11, slots show a to k with the
            // current one highlighted. Beyond that, the window slides so the current letter sits
            // in slot 10. For example, letter 15 (p) makes slot i show letter i + 5, so f to p
            // appear with p highlighted.
            for ( int i = 0; i < 11; i++ ) {
                if ( countryLetter < 11 ) {
                    if ( i == countryLetter ) {
                        app.font.setStyle( 1 );
                        app.font.drawString( g, letterLabels[ i ], 13 + i * 10, 17, 17, 1 );
                    } else {
                        app.font.setStyle( 2 );
                        app.font.drawString( g, letterLabels[ i ], 13 + i * 10, 17, 17, 1 );
                    }
                }  else if ( i == 10 ) {
                    app.font.setStyle( 1 );
                    app.font.drawString( g, letterLabels[ i + ( countryLetter - 10 ) ], 13 + i * 10, 17, 17, 1 );
                }  else {
                    app.font.setStyle( 2 );
                    app.font.drawString( g, letterLabels[ i + ( countryLetter - 10 ) ], 13 + i * 10, 17, 17, 1 );
                }
            }
            // Rows of five or fewer are listed whole. Longer rows show a five-line window that
            // ends at the cursor once it passes index 4. For example, a 12-entry row with
            // countryIndex 7 shows entries 3 to 7, with 7 in the last slot. The brace markers then
            // mark the list as scrollable.
            if ( countriesByLetter[ countryLetter ].length <= 5 ) {
                for ( int i = 0; i < countriesByLetter[ countryLetter ].length; i++ ) {
                    if ( i == countryIndex ) {
                        app.font.setStyle( 1 );
                        app.font.drawString( g, countriesByLetter[ countryLetter ][ i ], 64, 37 + i * 10, 17, 1 );
                    } else {
                        app.font.setStyle( 2 );
                        app.font.drawString( g, countriesByLetter[ countryLetter ][ i ], 64, 37 + i * 10, 17, 1 );
                    }
                }
            }  else {
                for ( int i = 0; i < 5; i++ ) {
                    if ( countryIndex < 5 ) {
                        if ( i == countryIndex ) {
                            app.font.setStyle( 1 );
                            app.font.drawString( g, countriesByLetter[ countryLetter ][ i ], 64, 37 + i * 10, 17, 1 );
                        } else {
                            app.font.setStyle( 2 );
                            app.font.drawString( g, countriesByLetter[ countryLetter ][ i ], 64, 37 + i * 10, 17, 1 );
                        }
                    } else if ( i == 4 ) {
                        app.font.setStyle( 1 );
                        app.font.drawString( g, countriesByLetter[ countryLetter ][ i + ( countryIndex - 4 ) ], 64, 37 + i * 10, 17, 1 );
                    } else {
                        app.font.setStyle( 2 );
                        app.font.drawString( g, countriesByLetter[ countryLetter ][ i + ( countryIndex - 4 ) ], 64, 37 + i * 10, 17, 1 );
                    }
                }
                app.font.setStyle( 2 );
                app.font.drawString( g, "{", 64, 30, 17, 1 );
                app.font.drawString( g, "}", 64, 85, 17, 1 );
           }
            g.drawImage( pressImage, 64, 114, 17 );
        return;
        case 62:  // Loading
            g.setColor( 0, 0, 0 );
            g.fillRect( 0, 0, app.screenWidth, app.screenHeight );
            // Once loading is finished, hands over to the game canvas in mode 1 as a new game and
            // drops the loader.
            if ( loader.finished ) {
                app.engine.mode = 1;
                app.gameCanvas.inProgress = false;
                app.display.setCurrent( app.gameCanvas );
                loader = null;
                return;
            }
   g.setColor( 255, 255, 255 );
            g.drawRect( 4, 100, 120, 45 );
            g.setColor( 0x66ff00 );
            // Each group of four ticks, k = progressTick / 4, lights boxes k - 2 to k, limited to
            // boxes 0 to 9. For example, tick 13 gives k 3 and lights boxes 1 to 3 at x 22, 33 and
            // 44. Ticks 48 and 49 light none.
            if ( progressTick < 4 ) {
                g.fillRect( 11, 105, 7, 9 );
        } else if ( progressTick >= 4 && progressTick < 8 ) {
                g.fillRect( 11, 105, 7, 9 );
                g.fillRect( 22, 105, 7, 9 );
            } else if ( progressTick >= 8 && progressTick < 12 ) {
                g.fillRect( 11, 105, 7, 9 );
                g.fillRect( 22, 105, 7, 9 );
                g.fillRect( 33, 105, 7, 9 );
            } else if ( progressTick >= 12 && progressTick < 16 ) {
                g.fillRect( 22, 105, 7, 9 );
                g.fillRect( 33, 105, 7, 9 );
                g.fillRect( 44, 105, 7, 9 );
            } else   if ( progressTick >= 16 && progressTick < 20 ) {
                g.fillRect( 33, 105, 7, 9 );
                g.fillRect( 44, 105, 7, 9 );
                g.fillRect( 55, 105, 7, 9 );
            } else if ( progressTick >= 20 && progressTick < 24 ) {
                g.fillRect( 44, 105, 7, 9 );
                g.fillRect( 55, 105, 7, 9 );
                g.fillRect( 66, 105, 7, 9 );
            } else if ( progressTick >= 24 && progressTick < 28 ) {
                g.fillRect( 55, 105, 7, 9 );
                g.fillRect( 66, 105, 7, 9 );
                g.fillRect( 77, 105, 7, 9 );
            } else if ( progressTick >= 28 && progressTick < 32 ) {
                g.fillRect( 66, 105, 7, 9 );
                g.fillRect( 77, 105, 7, 9 );
                g.fillRect( 88, 105, 7, 9 );
            } else if ( progressTick >= 32 && progressTick < 36 ) {
                g.fillRect( 77, 105, 7, 9 );
                g.fillRect( 88, 105, 7, 9 );
                g.fillRect( 99, 105, 7, 9 );
            } else if ( progressTick >= 36 && progressTick < 40 ) {
                g.fillRect( 88, 105, 7, 9 );
                g.fillRect( 99, 105, 7, 9 );
                g.fillRect( 110, 105, 7, 9 );
            } else if ( progressTick >= 40 && progressTick < 44 ) {
                g.fillRect( 99, 105, 7, 9 );
                g.fillRect( 110, 105, 7, 9 );
            }   else if ( progressTick >= 44 && progressTick < 48 ) {
                g.fillRect( 110, 105, 7, 9 );
            }
            g.setColor( 255, 255, 255 );
            // Outlines all ten boxes, 11 pixels apart, over the lit ones.
            for ( int i = 0; i < 10; i++ ) {
                g.drawRect( 11 + i * 11, 105, 7, 9 );
            }
       app.font.setStyle( 1 );
            app.font.drawString( g, "Loading...", app.centerX, 120, 17, 1 );
            // Prints the loader's progress value under the caption.
            app.font.drawString( g, loader.progress + "", app.centerX, 132, 17, 1 );
        return;
    }
}

/**
 * Any exception raised while handling a key is caught and dropped, so a bad index or a missing
 * list leaves the state as it was.
 */
public final void keyPressed( int keyCode ) {
    try {
    // The switch tests the game action mapped from the key code. Codes with no action go to the
    // default branch, which tests the raw key code.
    switch ( getGameAction( keyCode ) ) {
        case UP:
        case KEY_NUM2:
                if ( state == 2 ) { // In Main Menu
                    // Moving up from item 0 wraps to the last item, index 6 in the main menu.
                    menuIndex = menuIndex <= 0 ? menuIndex + ( mainMenuItems.length - 1 ) : menuIndex - 1;
       } else if ( state == 3 ) { // In Pause Menu
                    menuIndex = menuIndex <= 0 ? menuIndex + ( gameMenuItems.length - 1 ) : menuIndex - 1;
            } else   if ( state == 25 && menuIndex == 1 ) {
                    menuIndex--;
            }   else   if ( state == 28 ) {
                    if ( scorePage > 0 ) {
                        scorePage--;
        }
       } else   if ( state == 11 ) {
                    if ( helpPage > 0 ) {
                        helpPage--;
            }
       } else   if ( state == 60 ) {
                    countryIndex = countryIndex <= 0 ? countryIndex + ( countriesByLetter[ countryLetter ].length - 1 ) : countryIndex - 1;
            }   else   if ( state == 30 ) {
                    // Moving up from row 0 wraps to row 9 with rows 4 to 9 visible. Above row 4,
                    // the window follows the selection. Together these keep scrollOffset equal to
                    // the smaller of selectedItem and 4.
                    selectedItem--;
                    if ( selectedItem == -1 ) {
                        selectedItem = 9;
                        scrollOffset = 4;
       } else if ( selectedItem < 4 ) {
                        scrollOffset--;
                    }
                    // Each new selection starts its marquee from no shift.
                    textOffset = 0;
       }
            return;
        case DOWN:
        case KEY_NUM8:
                if ( state == 2 ) { // In Main Menu
                    menuIndex = menuIndex >= ( mainMenuItems.length - 1 ) ? 0 : menuIndex + 1;
       } else if ( state == 3 ) { // In Pause Menu
                    menuIndex = menuIndex >= ( gameMenuItems.length - 1 ) ? 0 : menuIndex + 1;
            }   else   if ( state == 25 && menuIndex == 0 ) {
                    menuIndex++;
            }   else   if ( state == 28 ) {
                    if ( scorePage < scoreEntries.length - 5 ) {
                        scorePage++;
        }
       } else   if ( state == 11 ) {
                    if ( helpPage < 8 ) {
                        helpPage++;
            }
       } else   if ( state == 60 ) {
                    countryIndex = countryIndex >= ( countriesByLetter[ countryLetter ].length - 1 ) ? 0 : countryIndex + 1;
            }   else   if ( state == 30 ) {
                        // Moving down from row 9 wraps to row 0 at the top. Moving down to row 4
                        // or less scrolls the window by one, so from the start on row 4, rows 5 to
                        // 9 leave offset 4 unchanged.
                        selectedItem++;
                        if ( selectedItem == 10 ) {
                            selectedItem = 0;
                            scrollOffset = 0;
       } else if ( selectedItem <= 4 ) {
                            scrollOffset++;
                        }
                        textOffset = 0;
       }
            return;
        case KEY_NUM4:
        case LEFT:
                if ( state == 60 ) {
                    // Letters wrap between a (0) and z (25).
                    countryLetter = countryLetter <= 0 ? countryLetter + 25 : countryLetter - 1;
       countryIndex = 0;
       }
            return;
        case KEY_NUM6:
        case RIGHT:
                if ( state == 60 ) {
                    countryLetter = countryLetter >= 25 ? 0 : countryLetter + 1;
       countryIndex = 0;
       }
            return;
        case FIRE: // Select
        case KEY_NUM5:
                handleSelect();
            return;
        default:
                // Checks for specific states come first. Only when none match does -6 or star act
                // as select, and -7 or pound return to the menu, except while loading.
                if ( keyCode ==  - 6 && state == 14 || keyCode == KEY_STAR && state == 14 ) { // Global scorecard
                    new Thread() {
                        public void run() {
                            fetchScores();
                        }
                    }.start();
        } else   if ( keyCode ==  - 7 && state == 14 || keyCode == KEY_POUND && state == 14 ) {
                    state = 2;
            } else if ( keyCode ==  - 6 && state == -1 || keyCode == KEY_STAR && state == -1 ) { // Sound yes
                    soundOff = 0;
                    mainMenuItems[ 2 ] = "Sound ON";
                    state = 1;
                return;
            } else if ( keyCode ==  - 7 && state == -1 || keyCode == KEY_POUND && state == -1 ) {
                        soundOff = 1;
                        mainMenuItems[ 2 ] = "Sound OFF";
                        state = 1;
                        return;
            } else if ( keyCode ==  - 6 && state == 29 || keyCode == KEY_STAR && state == 29 ) {
                        app.playerForm.submitRequested = true;
                        app.display.setCurrent( app.playerForm );
                        return;
            } else if ( keyCode ==  - 7 && state == 29 || keyCode == KEY_POUND && state == 29 ) { // Submit, No
                        // Keeps the score only if it beats at least one of the five stored top
                        // scores. With top scores 500, 400, 300, 200, 100 and a final score of
                        // 150, the last test fails, so the score is inserted and saved.
                        if ( app.scoreStore.topScores[ 0 ] >= app.gameCanvas.finalScore && app.scoreStore.topScores[ 1 ] >= app.gameCanvas.finalScore && app.scoreStore.topScores[ 2 ] >= app.gameCanvas.finalScore && app.scoreStore.topScores[ 3 ] >= app.gameCanvas.finalScore && app.scoreStore.topScores[ 4 ] >= app.gameCanvas.finalScore ) {
                            state = 2;
                            return;
                        } else {
                            app.playerForm.insertScore();
                            app.scoreStore.save();
                            state = 2;
                            return;
                        }
            } else if ( keyCode == KEY_NUM0 && state == 30 ) {
                            app.display.setCurrent( app.locationEntry );
                            return;
            }  else if ( keyCode ==  - 6 || keyCode == KEY_STAR )  {
                                handleSelect();
                                return;
            }  else if ( keyCode ==  - 7 && state != 62 || keyCode == KEY_POUND && state != 62 ) {
                            state = 2;
                        }
            return;
    }
    } catch ( Exception exception ) {
   }
}

/**
 * Runs on the background thread started from state 14. The request carries the game id, the player
 * name with spaces turned into underscores, and the email. Each byte read becomes one char of
 * responseBody, and the whole body is read before parsing. Any failure returns to the main menu.
 */
private void fetchScores() {
    try {
        responseBody = "";
        HttpConnection conn = ( HttpConnection )Connector.open( "http://www.bluefinstudio.example/backend/globalhighscore1.asp?game="+app.gameId+"&name="+app.playerForm.playerName.replace( ' ', '_' )+"&email="+app.playerForm.email );
        InputStream in = conn.openInputStream();
        // The length and the response code are asked for, and both results go unused.
        conn.getLength();
        conn.getResponseCode();
        int ch = 0;
        while ( ( ch = in.read() ) != -1 ) {
            responseBody = responseBody + ( char )ch;
        }
        in.close();
        conn.close();
        parseScores();
    } catch ( Exception exception ) {
        state = 2;
        exception.printStackTrace();
    }
}

/**
 * Expects the entries joined by "~~", then a '{' followed only by the entry count. For example, "A
 * 90~~B 80~~{2" gives the count 2 and the entries "A 90" and "B 80". The leftover "{2" holds no
 * separator, which ends the loop.
 */
private void parseScores() {
    try {
        // Text after the first '{' that is not a plain integer throws here, which sends the screen
        // back to the main menu.
        scoreCount = Integer.parseInt( responseBody.substring( responseBody.indexOf( '{' ) + 1, responseBody.length() ) );
        scoreEntries = new String[ scoreCount ];
        int entryIndex = 0;
        while ( responseBody.indexOf( "~~" ) != -1 ) {
            scoreEntries[ entryIndex ] = responseBody.substring( 0, responseBody.indexOf( "~~" ) );
            responseBody = responseBody.substring( responseBody.indexOf( "~~" ) + 2, responseBody.length() );
            // The index stops at the last slot, so extra entries overwrite the final one instead
            // of overflowing the array.
            if ( entryIndex < scoreCount - 1 ) {
                entryIndex++;
            }
       }
        // Shows the table only when the last slot was reached. With fewer entries than the count,
        // the state stays on the scorecard notice. A count of 0 makes the first store throw, which
        // goes to the main menu.
        if ( entryIndex == scoreCount - 1 ) {
            state = 28;
            app.display.setCurrent( app.gameScreen );
        }
    } catch ( Exception e ) {
        state = 2;
        e.printStackTrace();
   }
}

/**
 * Acts on select for the current state. The info screens return to the main menu, and the intro
 * goes to state -2.
 */
private void handleSelect() {
    switch ( state ) {
        case 11:  // Instructions / Help
            state = 2;
            return;
        case 13:  // Top Score table
            state = 2;
            return;
        case 1:  // Intro screen
            state = -2;
           return;
        case 28:  // Global scores
            state = 2;
            return;
        case 15:  // About screen
            state = 2;
            return;
        case 30:  // Select location
            // Row 4 loads with mode 0 and an empty name. Every other row sets a short place name,
            // turns its spaces into '+', and loads with mode 1. For example, row 8 sends
            // "Kremlin".
            if ( selectedItem == 4 ) {
                loader = new LocationLoader( app, 0, "" );
       } else {
                switch ( selectedItem ) {
                    case 0:
                        locationName = "Dubai, Burj";
                        break;
                    case 1:
                        locationName = "Taipei 101";
                        break;
                    case 2:
                        locationName = "Melbourne Tennis";
                        break;
                    case 3:
                        locationName = "Chinatown";
                        break;
                    case 5:
                        locationName = "Lincoln Memorial";
                        break;
                    case 6:
                        locationName = "Stock Exchange";
                        break;
                    case 7:
                        locationName = "Trafalgar Square";
                        break;
                    case 8:
                        locationName = "Kremlin";
                        break;
                    case 9:
                        locationName = "Cairo Tower";
                        break;
                }
                locationName = locationName.replace( ' ', '+' );
                loader = new LocationLoader( app, 1, locationName );
            }
            // The loader starts before the state changes, and the tick counter restarts so the bar
            // begins at the first box.
            loader.start();
            progressTick = 0;
            state = 62;
            return;
        case 3:  // Pause menu
            // Cursor 0 to 3 becomes state 20 to 23.
            state = 20 + menuIndex;
            return;
        case 60:  // Select country
            // Stores the chosen country, inserts the score, and saves a record of name, email and
            // country, each followed by "::".
            app.playerForm.country = countriesByLetter[ countryLetter ][ countryIndex ];
            app.playerForm.insertScore();
            app.scoreStore.playerRecord = app.playerForm.playerName + "::" + app.playerForm.email + "::" + app.playerForm.country + "::";
            app.scoreStore.save();
            if ( app.playerForm.submitRequested ) {
                // Submission runs on its own thread, so the network call does not block key
                // handling. Errors are ignored, and the thread always returns the app's screen to
                // the main menu.
                new Thread() {
                    public void run() {
                        try {
                            HttpConnection conn = ( HttpConnection )Connector.open( "http://www.bluefinstudio.example/backend/scoresubmission.asp?game="+app.gameId+"&name="+app.playerForm.playerName.replace( ' ', '_' )+"&score="+app.playerForm.score+"&series="+app.series+"&email="+app.playerForm.email+"&country="+app.playerForm.country );
                            conn.getResponseCode();
                            conn.close();
                        } catch ( Exception exception ) {
                        }
                        app.gameScreen.state = 2;
                    }
                }.start();
   } else {
                state = 2;
            }
            return;
        case 2:  // Main menu
            // Cursor 0 to 6 becomes state 10 to 16. Only starting a game resets the cursor, so the
            // sound toggle and the other screens come back with it on the same item.
            state = 10 + menuIndex;
            if ( state == 10 ) {
                menuIndex = 0;
            }
            return;
    }
}

/**
 * Each call advances the animations, starts the music where allowed, and asks for a repaint. The
 * repaint runs paint, which also carries out the transient states.
 */
public final void update() {
    if ( state == 30 ) {
        // The hint moves 3 pixels per call and wraps below -490. One pass from 130 takes 207
        // calls.
        scrollX -= 3;
        if ( scrollX <= ( -490 ) ) {
            scrollX = 130;
        }
        blinkTick++;
        if ( blinkTick == 20 ) {
            blinkTick = 0;
        }
        // Only descriptions of 22 or more characters scroll. The shift moves 1 pixel per call, and
        // once it reaches -6 times the length it restarts at 140. A 34-character row wraps at
        // -204, and the step of 1 makes that exact value reachable.
        if ( locationDescriptions[ selectedItem ].length() >= 22 ) {
            textOffset--;
            if ( textOffset == ( -locationDescriptions[ selectedItem ].length() * 6 ) ) {
                textOffset = 140;
            }
       }
    }  else if ( state == 62 ) {
        // The ticks advance only until the loader finishes, and wrap at 50 to repeat the box
        // animation.
        if ( !loader.finished ) {
            progressTick++;
            if ( progressTick >= 50 ) {
                progressTick = 0;
            }
        }
    }
    // Music is not started on the splash, the sound prompt, the country picker or the resume step.
    // Under MMAPI, calling start on a player that is already started has no effect. A null or
    // failing player is absorbed by the catch block.
    if ( state !=  - 1 && state != 0 && state != 60 && state != 61 ) {
        if ( soundOff == 0 ) {
            try {
                player.start();
            } catch ( Exception exception ) {
           }
        }
    }
    repaint();
}
}
