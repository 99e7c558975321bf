import javax.microedition.lcdui.Graphics;

/**
 * Screen that its midlet paints, updates every frame and feeds key presses and releases.
 */
interface Widget{

    public abstract void keyPressed(int keyCode, int action);

    public abstract void keyReleased(int keyCode, int action);

    public abstract void paint(Graphics g);

    public abstract void update(int elapsedMs);
}
