/*
 * Moves one enemy along its slot's route, one point per update, and draws it. routeIndex must be
 * set before init, because init's moveTo reads that slot's route; init then picks a random vehicle
 * and its health. A destroyed enemy only counts burn frames, and one at the last point charges the
 * base.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One enemy vehicle (jeep, tanker or truck) driving its slot's route to the base. Positions are
 * x100. An enemy that reaches the base damages it and leaves play; a destroyed one burns for 25
 * ticks first.
 */
final class Enemy {
    /**
     * Indexed by the vehicle from init (0 jeep, 1 tanker, 2 truck, as drawBody maps them), so a
     * tanker starts at 40.
     */
    private static final int[] HEALTH = { 20, 40, 30 };
    private final RapidAction app;
    int routeIndex, health, posX, posY, dyingFrame;
    boolean active, arrived, destroyed;
    private int vehicle, point, frame;

    Enemy(RapidAction app) {
        this.app = app;
    }

    void init() {
        vehicle = app.gameCanvas.rng.nextInt(3);
        health = HEALTH[vehicle];
        moveTo(0);
    }

    void update() {
        InvasionCanvas game = app.gameCanvas;
        if (destroyed) {
            dyingFrame++;
            // Burn frames 0 to 24 draw fire image dyingFrame / 4, that is images 0 to 6.
            if (dyingFrame >= 25) {
                active = false;
            }
            return;
        }
        if (point < game.slotRoutes[routeIndex].size() - 1) {
            moveTo(point + 1);
            frame = (frame + 1) % 12;
            return;
        }
        arrived = true;
        active = false;
        game.damage += 10;
        game.eyeBlink = true;
        // Each arrival adds 10, so the eighth one reaches 80 and ends the game.
        if (game.damage >= 80) {
            game.gameOver = true;
        }
    }

    private void moveTo(int index) {
        Route position = (Route) app.gameCanvas.slotRoutes[routeIndex].elementAt(index);
        point = index;
        posX = position.startX;
        posY = position.startY;
    }

    void drawBody(Graphics g, int panX, int panY) {
        InvasionCanvas game = app.gameCanvas;
        Image[] frames = vehicle == 0 ? game.jeepFrames : vehicle == 1 ? game.tankerFrames : game.truckFrames;
        g.drawImage(frames[frame], posX / 100 - panX, posY / 100 - panY, 3);
    }

    void drawDying(Graphics g, int panX, int panY) {
        g.drawImage(app.gameCanvas.fireFrames[dyingFrame / 4], posX / 100 - panX, posY / 100 - panY, 3);
    }
}
