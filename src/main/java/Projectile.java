/**
 * A placed weapon: gun, mortar, launcher, RPG, cannon or fighter jets (type 0 to 5). It fires at
 * enemies inside its range ring, then reloads; the jets make four passes and are then gone.
 */
final class Projectile {
    // Outer radius of the range rings drawn in paint, damage per hit, and reload in frames (the
    // labels in paint: 1.6, 1.6, 0.8, 1.6, 1.1 and 0.5 seconds).
    private static final int[] RANGE = { 32, 34, 52, 40, 48, 102 };
    private static final int[] DAMAGE = { 10, 15, 20, 20, 25, 40 };
    private static final int[] RELOAD = { 16, 16, 8, 16, 11, 5 };
    /**
     * A blastFrame of -1 means no blast is running.
     */
    int x, y, type, facing, fireFrame, blastFrame = -1, target, homeX, homeY, passCount, damage;
    boolean firing, removed, locked;

    Projectile(int x, int y, int type, int facing) {
        this.x = homeX = x;
        this.y = homeY = y;
        this.type = type;
        this.facing = facing;
        damage = DAMAGE[type];
    }

    /** Whether the map pixel lies inside the range ring, centred at x + 5, y + 5. */
    boolean covers(int px, int py) {
        // Compares squared distances, so no square root is needed. A gun's ring of 32 covers
        // squared distances up to 1024.
        int dx = px - (x + 5), dy = py - (y + 5);
        return dx * dx + dy * dy <= RANGE[type] * RANGE[type];
    }

    /** One frame of a firing weapon: the blast, then the reload, then the jets' next pass. */
    void advance() {
        if (removed) {
            return;
        }
        // A blast runs through frames 0 to 27, and then the reload count restarts from zero.
        if (blastFrame >= 0) {
            blastFrame++;
            if (blastFrame > 27) {
                blastFrame = -1;
                fireFrame = 0;
            }
            return;
        }
        fireFrame++;
        // For example, 16 frames at about ten a second is the 1.6 seconds shown.
        if (fireFrame >= RELOAD[type]) {
            firing = false;
            // passCount rises only for the jets, which are removed when it reaches 4.
            if (type == 5 && ++passCount > 3) {
                removed = true;
            }
        }
    }
}
