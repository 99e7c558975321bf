import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Abstract MIDlet that drives one Widget through a fixed-delay loop. The constructor stores itself
 * in the static instance, so only the most recent midlet is reachable through getInstance.
 */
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
    int[] keyMap;

    public GameMidlet()
    {
        elapsedMs = 0;
        updateCount = 0;
        finished = false;
        paused = false;
        frameDelay = 100;
        instance = this;
        gameCanvas = new GameCanvas();
        // The earlier 100 is overwritten, so the loop runs at one frame every 80 ms unless a
        // subclass changes frameDelay.
        frameDelay = 80;
    }

    public void startApp()
    {
        Display.getDisplay(this).setCurrent(gameCanvas);
        if (thread == null)
            thread = new Thread(this);
        // startApp can run again after a pause, so the thread is created and started at most once.
        if (!thread.isAlive())
            thread.start();
    }

    public void pauseApp()
    {
        if (screen != null) {}
    }

    public void destroyApp(boolean flag) {}

    public static final GameMidlet getInstance()
    {
        return instance;
    }

    public void setKeyMap(int ai[])
    {
        keyMap = ai;
    }

    /**
     * keyMap holds pairs: an even slot holds a key code or game action, and the next slot holds
     * the code to report. The first match wins. With no map or no match, the raw key code comes
     * back.
     */
    public int mapKey(int i)
    {
        int gameCode = 0;
        int i1;
        if (keyMap != null) {
            int j = 0;
            i1 = 0;
            try {
                // getGameAction can throw for keys with no game action, and j then stays 0.
                j = ((Canvas)gameCanvas).getGameAction(i);
            } catch (Exception exception) {}
            for (int i2 = 0; i2 < keyMap.length; i2 += 2) {
            	i1 = keyMap[i2];
                if (i1 == i || i1 == j) {
                	gameCode = keyMap[i2 + 1];
                    return gameCode;
                }
            }

        }
        return i;
    }

    public void onKeyPressed(int i)
    {
        if (screen != null) {
            int mapped = mapKey(i);
            screen.keyPressed(i, mapped);
        }
    }

    public void onKeyReleased(int i)
    {
        if (screen != null) {
            int mapped = mapKey(i);
            screen.keyReleased(i, mapped);
        }
    }

    public void run()
    {
    	long prevTime = System.currentTimeMillis();
        int accumulator = 0;
        do {
            if (finished)
                break;
            long curTime = System.currentTimeMillis();
            long frameMs = curTime - prevTime;
            // Sleeps only the rest of the frame. With 80 ms delay and 30 ms gone, it sleeps 50 ms
            // and re-checks, so a frame runs only once at least frameDelay has passed.
            if (frameMs < (long)frameDelay) {
                try {
                	Thread thread1 = thread;
                    Thread.sleep((long)frameDelay - frameMs);
                } catch (Exception exception) {}
            } else {
                // prevTime advances even while paused, so time spent paused is never fed into the
                // next update.
                prevTime = curTime;
                if (!paused) {
                    accumulator += (int)frameMs;
                    elapsedMs += (int)frameMs;
                    if (screen != null) {
                        updateCount++;
                        screen.update((int)frameMs);
                    }
                    if (gameCanvas != null) {
                        gameCanvas.repaint();
                        gameCanvas.serviceRepaints();
                    }
                }
            }
            tick();
        } while (true);
        notifyDestroyed();
    }

    void tick()
    {
    }
}
