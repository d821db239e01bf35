import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * One attack route: the road path from a slot's entry point to the base, found over the road
 * pixels of the map. The points are Route nodes themselves, chained from head through next, with
 * their position (x100) in startX and startY.
 */
final class Route {
    /**
     * Exact ARGB values. A pixel counts as road only if it matches one of them.
     */
    private static final int[] ROAD_COLORS = { -1165, -67213, -67214, -934365, -868572, -1421 };
    private static final int[] DX = { 0, 1, 0, -1 };
    private static final int[] DY = { -1, 0, 1, 0 };
    private final RapidAction app;
    /**
     * step is x100 like the positions.
     */
    int startX, startY, step;
    Route head, current, next;

    Route(RapidAction app) {
        this.app = app;
    }

    /** Walks the road, step (x100) at a time, breadth first, until it reaches the base square. */
    void build() {
        Image map = app.gameCanvas.mapImage;
        int width = map.getWidth();
        int height = map.getHeight();
        int[] pixels = new int[width * height];
        map.getRGB(pixels, 0, width, 0, 0, width, height);
        // For example, a step of 300 moves 3 pixels. Any step under 200 gives 1.
        int stride = Math.max(1, step / 100);
        // -1 means unvisited. The start points to itself and ends the walk back.
        int[] cameFrom = new int[pixels.length];
        for (int i = 0; i < cameFrom.length; i++) {
            cameFrom[i] = -1;
        }
        // A cell is marked when it is queued, so it is queued at most once and the map's size
        // suffices.
        int[] queue = new int[pixels.length];
        // The start is not checked for being road.
        int start = startY / 100 * width + startX / 100;
        int end = start;
        cameFrom[start] = start;
        queue[0] = start;
        for (int read = 0, write = 1; read < write; read++) {
            int cell = queue[read];
            int x = cell % width, y = cell / width;
            // The base is the square 70 to 129 on both axes. Breadth first, the first base cell
            // reached is one with the fewest steps.
            if (x >= 70 && x < 130 && y >= 70 && y < 130) {
                end = cell;
                break;
            }
            // DX and DY give up, right, down, left.
            for (int d = 0; d < 4; d++) {
                int nx = x + DX[d] * stride, ny = y + DY[d] * stride;
                int near = ny * width + nx;
                if (nx >= 0 && nx < width && ny >= 0 && ny < height && cameFrom[near] == -1 && isRoad(pixels[near])) {
                    cameFrom[near] = cell;
                    queue[write++] = near;
                }
            }
        }
        // If the base is never reached, end stays at start and the route is the start point alone.
        head = null;
        // Walks back from the base, putting each point in front. head ends at the start, and next
        // runs toward the base.
        for (int cell = end; ; cell = cameFrom[cell]) {
            Route point = new Route(app);
            point.startX = cell % width * 100;
            point.startY = cell / width * 100;
            point.next = head;
            head = point;
            if (cell == start) {
                return;
            }
        }
    }

    /** Adds the points from current to the end of the route. */
    void addTo(Vector points) {
        // Starts at current, not head, so the caller must set current or nothing is added.
        for (Route point = current; point != null; point = point.next) {
            points.addElement(point);
        }
    }

    static boolean isRoad(int argb) {
        for (int i = 0; i < ROAD_COLORS.length; i++) {
            if (argb == ROAD_COLORS[i]) {
                return true;
            }
        }
        return false;
    }
}
