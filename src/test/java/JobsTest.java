/*
 * Each test starts the midlet afresh through Phone, drives it only with canvas key events and
 * explicit update(80) calls (so one frame is 80 ms), then reads or forces the game's private state
 * by reflection. play() walks the menu into a level and lets its intro run out; gameOver() builds
 * on play(), and the name-entry tests build on gameOver(). After the midlet saves, record() reads
 * record 1 of the SCORES store back, laid out as ten int-and-UTF score pairs followed by three
 * booleans.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * One test a job, each on a game started afresh in the emulator and driven by its keys and frames.
 */
public class JobsTest{

    /**
     * Menu labels in display order; their indexes are the n passed to Phone.pick, so 0 plays, 1
     * shows high scores, 2 help, 3 about, 4 toggles sound and 5 exits.
     */
    static final String[] ITEMS = {"Play", "High scores", "Help", "About", "Sound: on", "Exit"};

    @Test
    public void startLoadsDefaultScoresThenSplashKeysReachTheMenu() throws Exception{
        Phone p = new Phone();
        String[] names = (String[])Phone.get(p.midlet, "names");
        int[] scores = (int[])Phone.get(p.midlet, "scores");
        // The default table is ten "Unknown" entries scoring 100 down to 91.
        for(int i = 0; i < 10; i++){
            assertEquals("Unknown", names[i]);
            assertEquals(100 - i, scores[i]);
        }
        assertEquals(true, Phone.get(p.midlet, "audioSetting"));
        Object title = p.screen();
        assertEquals(-1, Phone.get(title, "state"));
        // The title menu ignores LEFT, so here it only advances the splash: the first two presses
        // leave splashTimer at 2000 and 4000, and the third reaches menu state 0.
        p.press(Phone.LEFT);
        assertEquals(2000, Phone.get(title, "splashTimer"));
        p.press(Phone.LEFT);
        assertEquals(4000, Phone.get(title, "splashTimer"));
        p.press(Phone.LEFT);
        assertEquals(0, Phone.get(title, "state"));
        // Rows 80 to 94 hold the first menu item, and the selected item is drawn in the gold font.
        assertTrue(Phone.gold(p.shot(), 80, 94));
    }

    @Test
    public void titleMenuMovesTheGoldSelectionAndActsOnIt() throws Exception{
        Phone p = new Phone().toMenu();
        assertEquals(ITEMS.length, Phone.get(p.midlet, "menuCount"));
        for(int i = 0; i < ITEMS.length; i++)
            assertEquals(ITEMS[i], ((String[])Phone.get(p.midlet, "menuLabels"))[i]);
        // UP on the first item leaves the selection at 0 rather than wrapping.
        p.press(Phone.UP);
        assertEquals(0, Phone.get(p.midlet, "menuSelection"));
        p.press(Phone.DOWN);
        assertEquals(1, Phone.get(p.midlet, "menuSelection"));
        // Items are 20 rows apart, so selecting item 1 moves the gold band from rows 80 to 94 down
        // to 100 to 114.
        assertFalse(Phone.gold(p.shot(), 80, 94));
        assertTrue(Phone.gold(p.shot(), 100, 114));
        // SOFT2 acts on the selection like FIRE; item 1 opens the high-score view, title state 2.
        p.press(Phone.SOFT2);
        assertEquals(2, Phone.get(p.screen(), "state"));
    }

    @Test
    public void playWalksLeftCastsHitsAndCollects() throws Exception{
        Phone p = play();
        Object game = p.screen();
        Object santa = Phone.get(game, "santa");
        // Holding LEFT through ten frames moves Santa from x 88 to 58, 3 pixels a frame, and the
        // highest animation frame seen must reach at least index 3.
        p.hold(Phone.LEFT);
        int lastFrame = 0;
        for(int i = 0; i < 10; i++){
            p.frames(1);
            p.shot();
            lastFrame = Math.max(lastFrame, (Integer)Phone.call(santa, "currentFrame"));
        }
        p.release(Phone.LEFT);
        assertEquals(88 - 30, Phone.get(santa, "x"));
        assertTrue(lastFrame >= 3);
        Object hazard = null;
        // Waits up to 100 frames for the first spawn, which appears as the first link after the
        // hazards list head.
        for(int i = 0; hazard == null && i < 100; i++){
            p.frames(1);
            hazard = Phone.get(Phone.get(game, "hazards"), "nextSprite");
        }
        // Placing the hazard above Santa as a 10-point score item lets the spell cast by FIRE hit
        // it, and lets the score be checked exactly.
        Phone.set(hazard, "x", Phone.get(santa, "x"));
        Phone.set(hazard, "pickupType", 0);
        Phone.set(hazard, "scoreValue", 10);
        p.press(Phone.FIRE);
        Object spell = Phone.get(Phone.get(game, "spellList"), "nextSprite");
        assertFalse((Boolean)Phone.call(spell, "isFinished"));
        for(int i = 0; (Integer)Phone.get(hazard, "hitsLeft") > 0 && i < 100; i++)
            p.frames(1);
        assertEquals(0, Phone.get(hazard, "hitsLeft"));
        assertEquals(1, Phone.get(hazard, "hitFlag"));
        // A hit item is flagged but stays in play; the score arrives only later, which is why the
        // next loop waits up to 200 more frames.
        assertFalse((Boolean)Phone.call(hazard, "isFinished"));
        for(int i = 0; (Integer)Phone.get(game, "score") == 0 && i < 200; i++)
            p.frames(1);
        assertEquals(10, Phone.get(game, "score"));
        assertEquals("Score 10", Phone.get(game, "scoreText"));
    }

    @Test
    public void softKeyPausesPlayUntilContinueThenQuitsToTitle() throws Exception{
        Phone p = play();
        Object game = p.screen();
        // SOFT1 pauses the game into phase 2 and swaps the menu labels for the pause choices.
        p.press(Phone.SOFT1);
        assertEquals(2, Phone.get(game, "phase"));
        assertEquals("Continue", ((String[])Phone.get(p.midlet, "menuLabels"))[0]);
        assertEquals("Quit to title", ((String[])Phone.get(p.midlet, "menuLabels"))[1]);
        int elapsed = (Integer)Phone.get(game, "elapsed");
        // While paused, frames leave elapsed unchanged.
        p.frames(10);
        assertEquals(elapsed, Phone.get(game, "elapsed"));
        // FIRE on Continue resumes phase 0, and the next 80 ms frame adds exactly 80 to elapsed.
        p.press(Phone.FIRE);
        assertEquals(0, Phone.get(game, "phase"));
        p.frames(1);
        assertEquals(elapsed + 80, Phone.get(game, "elapsed"));
        // Pauses again, moves to "Quit to title" and picks it, which returns to the title menu.
        p.press(Phone.SOFT2);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        assertEquals("TitleScreen", p.screen().getClass().getName());
        assertEquals(0, Phone.get(p.screen(), "state"));
    }

    @Test
    public void gameOverLeadsAGoodScoreToNameEntry() throws Exception{
        // 150 beats the lowest default score of 91, so the title screen opens name entry, state 4.
        Phone p = gameOver(150);
        assertEquals(150, Phone.get(p.midlet, "lastScore"));
        assertEquals(4, Phone.get(p.screen(), "state"));
    }

    @Test
    public void nameEntrySpellsConfirmsAndSavesTheScore() throws Exception{
        Phone p = gameOver(150);
        Object title = p.screen();
        // The wheel starts on A, which FIRE appends; one step right reaches B.
        p.press(Phone.FIRE);
        spin(p, Phone.RIGHT);
        p.press(Phone.FIRE);
        // Two steps left from B pass A and wrap to the wheel's last entry, where FIRE confirms the
        // name instead of adding a letter.
        spin(p, Phone.LEFT);
        spin(p, Phone.LEFT);
        assertEquals("AB", Phone.get(title, "typedName"));
        p.press(Phone.FIRE);
        assertEquals(2, Phone.get(title, "state"));
        // 150 sorts above the old top score of 100.
        assertTrue(((String)Phone.get(title, "wrapText")).startsWith("150 AB\n100 Unknown\n"));
        // The saved record starts with the top score as an int.
        assertEquals(150, record().readInt());
    }

    @Test
    public void highScoresScrollReturnAndSurviveARestart() throws Exception{
        Phone p = new Phone().toMenu();
        // ZED is added straight into the table before the high scores are shown.
        Phone.call(p.midlet, "addScore", 120, "ZED");
        p.pick(1);
        Object title = p.screen();
        assertEquals(Phone.call(p.midlet, "scoresText"), Phone.get(title, "wrapText"));
        assertEquals(10, Phone.get(title, "lineCount"));
        // After two frames the view rests at scrollOffset -88, and each DOWN or UP press moves it
        // by 8.
        p.frames(2);
        assertEquals(-88, Phone.get(title, "scrollOffset"));
        p.press(Phone.DOWN);
        assertEquals(-80, Phone.get(title, "scrollOffset"));
        p.press(Phone.UP);
        assertEquals(-88, Phone.get(title, "scrollOffset"));
        p.press(Phone.RIGHT);
        assertEquals(0, Phone.get(title, "state"));
        // Clearing the table in memory and loading it again proves the ZED entry was written to
        // the record store.
        Phone.call(p.midlet, "resetScores");
        Phone.call(p.midlet, "loadScores");
        assertEquals("ZED", ((String[])Phone.get(p.midlet, "names"))[0]);
        assertEquals(120, ((int[])Phone.get(p.midlet, "scores"))[0]);
    }

    @Test
    public void helpScrollsToItsEndAndAboutReturnsOnAKey() throws Exception{
        Phone p = new Phone().toMenu();
        p.pick(2);
        Object title = p.screen();
        assertEquals(1, Phone.get(title, "state"));
        assertEquals(Phone.call(p.type("ResourceLoader"), "getString", 19), Phone.get(title, "wrapText"));
        int lines = (Integer)Phone.get(title, "lineCount");
        assertTrue(lines > 5);
        // Help scrolls by itself and returns to menu state 0 once done; the loop gives up after
        // 1000 frames.
        for(int i = 0; (Integer)Phone.get(title, "state") == 1 && i < 1000; i++){
            p.frames(1);
            p.shot();
        }
        assertEquals(0, Phone.get(title, "state"));
        // Dividing the offset by 14 compares the scrolled distance with the line count, showing
        // the text scrolled past every line.
        assertTrue((Integer)Phone.get(title, "scrollOffset") / 14 > lines);
        p.pick(3);
        assertEquals(3, Phone.get(title, "state"));
        assertEquals(Phone.call(p.type("ResourceLoader"), "getString", 20), Phone.get(title, "wrapText"));
        p.press(Phone.FIRE);
        assertEquals(0, Phone.get(title, "state"));
    }

    @Test
    public void soundToggleFlipsTheLabelAndIsSavedOnExit() throws Exception{
        Phone p = new Phone().toMenu();
        // The selection stays on item 4, so FIRE toggles the sound label and
        // SoundPlayer.soundEnabled back on.
        p.pick(4);
        assertEquals("Sound: off", ((String[])Phone.get(p.midlet, "menuLabels"))[4]);
        assertEquals(false, Phone.get(p.type("SoundPlayer"), "soundEnabled"));
        p.press(Phone.FIRE);
        assertEquals("Sound: on", ((String[])Phone.get(p.midlet, "menuLabels"))[4]);
        assertEquals(true, Phone.get(p.type("SoundPlayer"), "soundEnabled"));
        p.press(Phone.FIRE);
        p.pick(5);
        DataInputStream in = record();
        // Skips the ten score-and-name pairs to reach the three saved booleans.
        for(int i = 0; i < 10; i++){
            in.readInt();
            in.readUTF();
        }
        assertTrue(in.readBoolean());
        assertTrue(in.readBoolean());
        assertFalse(in.readBoolean());
    }

    @Test
    public void exitSavesAndEndsTheMidlet() throws Exception{
        Phone p = new Phone().toMenu();
        p.pick(5);
        // Exit sets finished, and the midlet's loop thread must end within two seconds.
        assertEquals(true, Phone.get(p.midlet, "finished"));
        Thread loop = (Thread)Phone.get(p.midlet, "thread");
        loop.join(2000);
        assertFalse(loop.isAlive());
        DataInputStream in = record();
        // The untouched default top entry has been saved on exit.
        assertEquals(100, in.readInt());
        assertEquals("Unknown", in.readUTF());
    }

    /** A level in play, after its intro, with the falling things drawn from a fixed seed. */
    static Phone play() throws Exception{
        Phone p = new Phone().toMenu();
        p.pick(0);
        // Reseeding SantaGame's static generator once the level exists makes the falling things
        // repeat from run to run.
        Phone.set(p.type("SantaGame"), "random", new Random(7));
        assertEquals("SantaGame", p.screen().getClass().getName());
        assertEquals(3, Phone.get(p.screen(), "phase"));
        // The level opens in intro phase 3, and 26 frames (2080 ms) carry it into play, phase 0.
        p.frames(26);
        assertEquals(0, Phone.get(p.screen(), "phase"));
        return p;
    }

    /**
     * Plays, with the ground already raised near its limit, until one more landed enemy ends the
     * game, then takes the key to go on.
     */
    static Phone gameOver(int score) throws Exception{
        Phone p = play();
        Object game = p.screen();
        // The score is added first so the game-over screen can pass it on; a ground of 45 makes
        // the next landing end the game, and the loop stops after 1000 frames.
        Phone.call(game, "addScore", score);
        Phone.set(game, "groundY", 45);
        for(int i = 0; (Integer)Phone.get(game, "phase") != 1 && i < 1000; i++)
            p.frames(1);
        assertEquals(1, Phone.get(game, "phase"));
        p.press(Phone.FIRE);
        return p;
    }

    /** Turns the letter wheel one step. */
    static void spin(Phone p, int key) throws Exception{
        // The key stays down for exactly one update, and five more updates follow before the next
        // input.
        p.hold(key);
        p.frames(1);
        p.release(key);
        p.frames(5);
    }

    static DataInputStream record() throws Exception{
        // With false the store is not created, so this throws unless the midlet has already saved;
        // record 1 holds the whole save.
        RecordStore store = RecordStore.openRecordStore("SCORES", false);
        byte[] bytes = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }
}
