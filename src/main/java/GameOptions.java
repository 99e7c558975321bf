/**
 * Holds global option flags as statics; applyOption does nothing, so options change only by
 * assigning the fields.
 */
public class GameOptions{
    public GameOptions(){
    }

    public static void applyOption(int index, int value){

    }

    public static boolean paused = false;
    public static boolean tutorialDone = false;
    public static boolean soundOn = true;
    public static boolean musicOn = true;
}
