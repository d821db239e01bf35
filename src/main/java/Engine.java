/**
 * The frame loop: about ten frames a second it advances the menu (mode 0) or the game (mode 1).
 */
final class Engine extends Thread {
    /**
     * Written from other threads, such as pauseApp, so the loop sees the change.
     */
    volatile int mode;
    volatile boolean running = true;
    private final RapidAction app;

    Engine(RapidAction app) {
        this.app = app;
    }

    public void run() {
        while (running) {
            if (mode == 0) {
                app.gameScreen.update();
            } else {
                app.gameCanvas.tick();
            }
            try {
                // The 100 ms sleep comes after each frame's work, so a frame takes a little longer
                // than that.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
