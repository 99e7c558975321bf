import javax.microedition.lcdui.Graphics;

/**
 * Component placed, sized, painted and fed keys by its owner.
 */
interface Widget{

    public abstract void setPosition(int x, int y);

    public abstract void setSize(int width, int height);

    public abstract void paint(Graphics g);

    public abstract void handleKey(int key);
}
