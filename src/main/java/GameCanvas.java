/*
 * A full-screen Nokia canvas that forwards painting and key events to GameMidlet.instance and its
 * current screen, and copies visibility changes into the midlet's paused flag. When paused with a
 * back buffer, the screen paints offscreen first and the buffer is then copied out. Painting and
 * key handling are synchronized on the canvas.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas{

    public GameCanvas(){
        paused = false;
        lastKey = 0;
    }

    public synchronized void paint(Graphics g){
        if(paused && backBuffer != null){
            backGraphics.setClip(0, 0, 176, 208);
            GameMidlet.instance.screen.paint(backGraphics);
            g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        } else
        if(GameMidlet.instance.screen != null){
            g.setClip(0, 0, 176, 208);
            GameMidlet.instance.screen.paint(g);
        }
    }

    public void hideNotify(){
        GameMidlet.instance.paused = true;
    }

    public void showNotify(){
        GameMidlet.instance.paused = false;
    }

    public synchronized void keyPressed(int key){
        lastKey = key;
        GameMidlet.instance.onKeyPressed(key);
    }

    public synchronized void keyReleased(int key){
        GameMidlet.instance.onKeyReleased(key);
    }

    boolean paused;
    Image backBuffer;
    Graphics backGraphics;
    int lastKey;
}
