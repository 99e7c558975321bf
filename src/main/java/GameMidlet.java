/*
 * Base MIDlet that runs the game loop on one thread, passing the measured time since the last
 * frame to the current screen widget and then repainting the canvas. Key events reach onKeyPressed
 * and onKeyReleased, go through the optional key map, and are passed to the same widget. The
 * constructor stores itself in a static field, so getInstance works only after a subclass is
 * constructed. Setting finished ends the loop and destroys the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

abstract class GameMidlet extends MIDlet implements Runnable
{
    protected static GameMidlet instance;
    protected GameCanvas gameCanvas;
    protected Widget screen;
    protected int frameDelay;
    int elapsedMs;
    int updateCount;
    boolean finished;
    boolean paused;
    Thread thread;
    /**
     * Flat list of pairs: each even slot holds a raw key code or game action, and the slot after
     * it holds the value to report.
     */
    int[] keyMap;

    public GameMidlet()
    {
        elapsedMs = 0;
        updateCount = 0;
        finished = false;
        paused = false;
        instance = this;
        gameCanvas = new GameCanvas();
        // The loop runs at one frame every 80 ms unless a subclass changes frameDelay.
        frameDelay = 80;
    }

    public void startApp()
    {
        Display.getDisplay(this).setCurrent(gameCanvas);
        // The thread is created once and started only if it is not alive, so resuming the app does
        // not launch a second loop.
        if (thread == null)
            thread = new Thread(this);
        if (!thread.isAlive())
            thread.start();
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean flag) {}

    public static final GameMidlet getInstance()
    {
        return instance;
    }

    public void setKeyMap(int map[])
    {
        keyMap = map;
    }

    public int mapKey(int keyCode)
    {
        if (keyMap != null) {
            int gameAction = 0;
            try {
                // getGameAction can throw for keys with no game action; gameAction then stays 0.
                gameAction = gameCanvas.getGameAction(keyCode);
            } catch (Exception exception) {}
            // The first matching pair wins; a key with no match is returned unchanged.
            for (int i = 0; i < keyMap.length; i += 2) {
                if (keyMap[i] == keyCode || keyMap[i] == gameAction) {
                    return keyMap[i + 1];
                }
            }

        }
        return keyCode;
    }

    public void onKeyPressed(int keyCode)
    {
        if (screen != null) {
            screen.keyPressed(keyCode, mapKey(keyCode));
        }
    }

    public void onKeyReleased(int keyCode)
    {
        if (screen != null) {
            screen.keyReleased(keyCode, mapKey(keyCode));
        }
    }

    public void run()
    {
    	long prevTime = System.currentTimeMillis();
        do {
            if (finished)
                break;
            long curTime = System.currentTimeMillis();
            long frameMs = curTime - prevTime;
            // With frameDelay 80, if 30 ms have passed the thread sleeps 50 ms and loops; the next
            // pass sees about 80 ms and updates with that value.
            if (frameMs < frameDelay) {
                try {
                    Thread.sleep(frameDelay - frameMs);
                } catch (Exception exception) {}
            } else {
                // prevTime advances even while paused, so resuming does not deliver one very long
                // frame.
                prevTime = curTime;
                if (!paused) {
                    elapsedMs += (int)frameMs;
                    if (screen != null) {
                        updateCount++;
                        screen.update((int)frameMs);
                    }
                    if (gameCanvas != null) {
                        gameCanvas.repaint();
                        // serviceRepaints waits until paint has run, so each frame is painted
                        // before the next update.
                        gameCanvas.serviceRepaints();
                    }
                }
            }
            // tick runs on every pass, including passes that only slept.
            tick();
        } while (true);
        notifyDestroyed();
    }

    void tick()
    {
    }
}
