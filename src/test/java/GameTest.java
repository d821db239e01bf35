/*
 * Plays the default map through simulated key presses and direct tick calls, sharing one app and
 * canvas across tests. Class setup opens the menu, starts location 4 and stops the engine. Before
 * each test the canvas is shown, a loader rebuilds the map and level synchronously, and the
 * generator is reseeded. The helpers at the end open the weapon menu, select a weapon by column
 * and row, and move the cursor in steps of 10.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The game on the default location (Chicago, with roads from the four edge middles). */
public class GameTest {
    static RapidAction app;
    static InvasionCanvas game;

    @BeforeClass
    public static void startChicago() throws Exception {
        app = Running.menu();
        game = app.gameCanvas;
        Running.startLocation(4);
        Running.stopEngine();
    }

    /** A new level 0 on the loaded map, shown, with a fixed choice of vehicles. */
    @Before
    public void newLevel() {
        app.display.setCurrent(game);
        Running.waitFor(new Running.Condition() {
            public boolean holds() {
                return game.isShown();
            }
        });
        app.gameScreen.loader = new LocationLoader(app, 0, "");
        // run is called rather than start, so the map, images and level are ready when the test
        // begins; mode 0 is the bundled map and needs no download.
        app.gameScreen.loader.run();
        // A fixed seed makes the vehicles drawn from here on the same on every run.
        game.rng = new Random(7);
    }

    @Test
    public void chicagoRoutesRunAlongTheRoadsFromEachEntryToTheBase() {
        assertEquals(200, game.mapImage.getWidth());
        // Four roads from the edge middles give four slots. Level 0 has 12 enemies, and level 1
        // has 16, as the level-clear test checks.
        assertEquals(4, game.slotCount);
        assertEquals(12, game.enemies.length);
        int[] pixel = new int[1];
        for (int slot = 0; slot < 16; slot++) {
            if (game.slotX[slot] == -1) {
                assertEquals(null, game.slotRoutes[slot]);
                continue;
            }
            Vector route = game.slotRoutes[slot];
            Route first = (Route) route.firstElement();
            assertEquals(game.slotX[slot] * 100, first.startX);
            assertEquals(game.slotY[slot] * 100, first.startY);
            for (int i = 1; i < route.size(); i++) {
                Route a = (Route) route.elementAt(i - 1), b = (Route) route.elementAt(i);
                // Consecutive points differ by one pixel on one axis, so these routes were walked
                // with a stride of 1. Each point after the first is road, and the last lies in the
                // square 70 to 129 where Route.build stops.
                assertEquals(100, Math.abs(a.startX - b.startX) + Math.abs(a.startY - b.startY));
                game.mapImage.getRGB(pixel, 0, 1, b.startX / 100, b.startY / 100, 1, 1);
                assertTrue(Route.isRoad(pixel[0]));
            }
            Route last = (Route) route.lastElement();
            assertTrue(inBase(last.startX / 100) && inBase(last.startY / 100));
        }
    }

    @Test
    public void aRoadFromTheTopRightCornerGetsItsRoute() {
        // One road in a road colour, running down from the top edge over x 177 to 183 as far as y
        // 103, then left along y 97 to 103 into the base.
        Image map = Image.createImage(200, 200);
        Graphics graphics = map.getGraphics();
        graphics.setColor(0xFFFB73);
        graphics.fillRect(177, 0, 7, 104);
        graphics.fillRect(100, 97, 84, 7);
        game.mapImage = map;
        game.startLevel();
        assertEquals(1, game.slotCount);
        // The entry found is slot 7 at x 183, the road's last column rather than its middle.
        assertEquals(183, game.slotX[7]);
        Route last = (Route) game.slotRoutes[7].lastElement();
        assertTrue(inBase(last.startX / 100) && inBase(last.startY / 100));
    }

    @Test
    public void theMapPansBackWithTheCursor() {
        // Moving down to y 140 pans the map. Stepping back to 130 and down again three times must
        // leave panY as it was, and the top row pans back to -10.
        moveCursor(0, 140);
        int panY = game.panY;
        for (int i = 0; i < 3; i++) {
            moveCursor(0, 130);
            moveCursor(0, 140);
        }
        assertEquals(panY, game.panY);
        moveCursor(0, 0);
        assertEquals(-10, game.panY);
    }

    @Test
    public void weaponsArePaidForAndPlacedOffTheBaseOncePerSpot() {
        openWeaponMenu();
        Running.press(Canvas.FIRE);
        assertTrue(game.placing);
        // The first placement, at (80, 20), leaves 1080 money and one weapon; two more fires at
        // the same spot add nothing.
        moveCursor(80, 20);
        Running.press(Canvas.FIRE);
        assertEquals(1, game.shellCount);
        assertEquals(1080, game.money);
        Running.press(Canvas.FIRE);
        Running.press(Canvas.FIRE);
        assertEquals(1, game.shellCount);
        // (90, 90) lies in the base square, where nothing is placed or charged.
        moveCursor(90, 90);
        Running.press(Canvas.FIRE);
        assertEquals(1, game.shellCount);
        assertEquals(1080, game.money);
        Running.key(Canvas.KEY_NUM0);
        assertTrue(game.aiming);
        // Weapon 5 is the jets. With 1080 left, fire does not start placing, while the bomber test
        // sets 1200 before buying them.
        selectWeapon(5);
        Running.press(Canvas.FIRE);
        assertFalse(game.placing);
    }

    @Test
    public void gunsOnEachRoadDestroyTheInvasionAndTheLevelIsCleared() {
        openWeaponMenu();
        // Type 0 weapons go on the four entry roads and type 1 nearer the base; '0' then starts
        // the invasion.
        place(0, 80, 20);
        place(0, 20, 80);
        place(0, 170, 80);
        place(0, 80, 170);
        place(1, 110, 40);
        place(1, 40, 110);
        place(1, 150, 110);
        Running.key(Canvas.KEY_NUM0);
        assertTrue(game.invading);
        for (int i = 0; i < 3000 && !game.levelCleared && !game.gameOver; i++) {
            game.tick();
        }
        assertTrue(game.levelCleared);
        int destroyed = 0;
        for (int i = 0; i < game.enemies.length; i++) {
            destroyed += game.enemies[i].destroyed ? 1 : 0;
        }
        // More than half of the 12 enemies, so at least 7, must be destroyed rather than arrive.
        assertTrue(destroyed > game.enemies.length / 2);
        int money = game.money;
        // '*' after a clear moves to level 1 and pays a 500 bonus.
        Running.key(Canvas.KEY_STAR);
        assertEquals(1, game.level);
        assertEquals(money + 500, game.money);
        assertEquals(16, game.enemies.length);
        assertFalse(game.levelCleared || game.invading);
    }

    @Test
    public void theBomberBannerEndsEachTimeTheJetsAreBought() {
        openWeaponMenu();
        for (int i = 0; i < 2; i++) {
            // Money is reset before each purchase so that both buy the jets. The banner must go
            // within 30 ticks both times.
            game.money = 1200;
            place(5, 10 * i, 0);
            assertTrue(game.bomberAlert);
            Running.ticks(30);
            assertFalse(game.bomberAlert);
        }
    }

    @Test
    public void enemiesReachingTheBaseEmptyItsBarAndEndTheGame() {
        openWeaponMenu();
        // With nothing placed, enemies reach the base until damage is 80: eight arrivals at 10
        // each.
        Running.key(Canvas.KEY_NUM0);
        boolean blinked = false;
        for (int i = 0; i < 3000 && !game.gameOver; i++) {
            game.tick();
            blinked |= game.eyeBlink;
        }
        assertTrue(game.gameOver);
        assertEquals(80, game.damage);
        assertTrue(blinked);
        Running.press(Canvas.FIRE);
        assertEquals(400, game.finalScore);
        assertEquals(29, app.gameScreen.state);
        assertTrue(app.display.getCurrent() == app.gameScreen);
        // These scores put 400 third. '#' then stores it, which a fresh ScoreStore read from the
        // record store confirms.
        app.scoreStore.topScores = new int[] { 900, 500, 300, 0, 0 };
        Running.key(Canvas.KEY_POUND);
        assertEquals(2, app.gameScreen.state);
        assertEquals(400, app.scoreStore.topScores[2]);
        assertEquals(400, new ScoreStore().topScores[2]);
    }

    @Test
    public void theTopFiveKeepTheBestFirst() {
        app.scoreStore.topScores = new int[] { 900, 500, 300, 200, 100 };
        game.finalScore = 350;
        // 350 beats 300 at index 2, which shifts 300 and 200 down and drops 100.
        app.playerForm.insertScore();
        assertEquals("[900, 500, 350, 300, 200]", java.util.Arrays.toString(app.scoreStore.topScores));
        game.finalScore = 150;
        // 150 beats nothing, and 200 only ties the last entry, which the strict comparison keeps,
        // so the array stays the same.
        app.playerForm.insertScore();
        game.finalScore = 200;
        app.playerForm.insertScore();
        assertEquals("[900, 500, 350, 300, 200]", java.util.Arrays.toString(app.scoreStore.topScores));
    }

    @Test
    public void theSeventhLevelWonAvertsTheInvasion() {
        game.level = 6;
        game.levelCleared = true;
        Running.key(Canvas.KEY_STAR);
        assertEquals(7, game.level);
        assertTrue(game.gameOver);
    }

    static boolean inBase(int coordinate) {
        return coordinate >= 70 && coordinate < 130;
    }

    /** '0' scans the routes; the weapon menu opens when the scan is over. */
    static void openWeaponMenu() {
        Running.key(Canvas.KEY_NUM0);
        assertEquals(3, game.phase);
        Running.ticks(175);
        assertTrue(game.aiming);
    }

    static void place(int weapon, int x, int y) {
        selectWeapon(weapon);
        Running.press(Canvas.FIRE);
        moveCursor(x, y);
        Running.press(Canvas.FIRE);
    }

    static void selectWeapon(int weapon) {
        // Weapons sit in columns of three, numbered weaponIndex / 3. Left or right reaches the
        // column and up or down the row; for example, weapon 5 is column 1, row 2.
        while (game.weaponIndex / 3 != weapon / 3) {
            Running.press(weapon > game.weaponIndex ? Canvas.RIGHT : Canvas.LEFT);
        }
        while (game.weaponIndex != weapon) {
            Running.press(weapon > game.weaponIndex ? Canvas.DOWN : Canvas.UP);
        }
    }

    static void moveCursor(int x, int y) {
        // Each held step moves the cursor 10 pixels, so targets must be a multiple of 10 away; the
        // asserts catch any other.
        Running.hold(x > game.cursorX ? Canvas.RIGHT : Canvas.LEFT, Math.abs(x - game.cursorX) / 10);
        Running.hold(y > game.cursorY ? Canvas.DOWN : Canvas.UP, Math.abs(y - game.cursorY) / 10);
        assertEquals(x, game.cursorX);
        assertEquals(y, game.cursorY);
    }
}
