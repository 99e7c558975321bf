import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts SantaMIDlet in MicroEmulator with no window, as the phone does. The game's classes come
 * from the emulator's MIDlet class loader, so their members are reached by reflection. The frame
 * loop is stopped by hiding the canvas, and frames() calls the screen's per-frame update instead.
 */
class Phone{

    // Key codes of the emulator's phone buttons.
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    static final int GOLD = 0xFFCC33;

    final Object midlet;
    final Object canvas;

    Phone() throws Exception{
        Headless.main(new String[]{"SantaMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        canvas = get(midlet, "gameCanvas");
        call(canvas, "hideNotify");
        // lets a frame already under way finish
        Thread.sleep(200);
    }

    /** Skips the splash phases with a key the menu ignores, and so reaches the title menu. */
    Phone toMenu() throws Exception{
        while((Integer)get(screen(), "state") != 0)
            press(LEFT);
        return this;
    }

    /** Moves to the first menu item, then down to item n, and picks it. */
    void pick(int n) throws Exception{
        for(int i = 0; i < 6; i++)
            press(UP);
        for(int i = 0; i < n; i++)
            press(DOWN);
        press(FIRE);
    }

    Object screen(){
        return get(midlet, "screen");
    }

    void press(int key) throws Exception{
        hold(key);
        release(key);
    }

    void hold(int key) throws Exception{
        call(canvas, "keyPressed", key);
        settle();
    }

    void release(int key) throws Exception{
        call(canvas, "keyReleased", key);
        settle();
    }

    void frames(int n) throws Exception{
        for(int i = 0; i < n; i++){
            call(screen(), "update", 80);
            settle();
        }
    }

    /** Waits until the midlet's own loop has switched to the screen that nextState asks for. */
    void settle() throws Exception{
        for(int i = 0; i < 200; i++){
            if(get(midlet, "currentState").equals(get(midlet, "nextState"))
                    && (screen() != null || (Boolean)get(midlet, "finished")))
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("the midlet did not switch screens");
    }

    /** What the screen shows now. */
    Image shot(){
        Image image = Image.createImage(176, 208);
        call(screen(), "paint", image.getGraphics());
        return image;
    }

    /** True when a pixel of rows y0 to y1 has the gold font's colour. */
    static boolean gold(Image image, int y0, int y1){
        int[] rgb = new int[176 * (y1 - y0)];
        image.getRGB(rgb, 0, 176, 0, y0, 176, y1 - y0);
        for(int p : rgb)
            if((p & 0xFFFFFF) == GOLD)
                return true;
        return false;
    }

    Class<?> type(String name) throws Exception{
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    Object make(String name, Object... args) throws Exception{
        for(Constructor<?> c : type(name).getDeclaredConstructors())
            if(c.getParameterTypes().length == args.length){
                c.setAccessible(true);
                return c.newInstance(args);
            }
        throw new NoSuchMethodException(name);
    }

    /** A field of an object, or a static field when the target is a Class. */
    static Object get(Object target, String name){
        try{
            return field(target, name).get(target instanceof Class ? null : target);
        }catch(IllegalAccessException e){
            throw new IllegalStateException(e);
        }
    }

    static void set(Object target, String name, Object value){
        try{
            field(target, name).set(target instanceof Class ? null : target, value);
        }catch(IllegalAccessException e){
            throw new IllegalStateException(e);
        }
    }

    static Object call(Object target, String name, Object... args){
        Class<?> c = target instanceof Class ? (Class<?>)target : target.getClass();
        for(; c != null; c = c.getSuperclass())
            for(Method m : c.getDeclaredMethods())
                if(m.getName().equals(name) && m.getParameterTypes().length == args.length){
                    m.setAccessible(true);
                    try{
                        return m.invoke(target instanceof Class ? null : target, args);
                    }catch(java.lang.reflect.InvocationTargetException e){
                        throw new IllegalStateException(e.getCause());
                    }catch(IllegalAccessException e){
                        throw new IllegalStateException(e);
                    }
                }
        throw new IllegalArgumentException("no method " + name);
    }

    static Field field(Object target, String name){
        for(Class<?> c = target instanceof Class ? (Class<?>)target : target.getClass(); c != null; c = c.getSuperclass())
            try{
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }catch(NoSuchFieldException e){
            }
        throw new IllegalArgumentException("no field " + name);
    }
}
