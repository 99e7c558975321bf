import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The rules that the title flow, the score table and the shared helpers rest on.
 */
public class RulesTest{

    @Test
    public void scoreTableTiesQualifyAndNewScoresGoBelowEqualOnes() throws Exception{
        Phone p = new Phone().toMenu();
        assertEquals(true, Phone.call(p.midlet, "qualifiesForScore", 91));
        assertEquals(false, Phone.call(p.midlet, "qualifiesForScore", 90));
        Phone.set(p.midlet, "lastScore", 90);
        Phone.set(p.midlet, "nextState", 2);
        p.settle();
        assertEquals(0, Phone.get(p.screen(), "state"));
        assertEquals(true, Phone.call(p.midlet, "addScore", 95, "NEW"));
        assertEquals(false, Phone.call(p.midlet, "addScore", 91, "LOW"));
        String[] names = (String[])Phone.get(p.midlet, "names");
        int[] scores = (int[])Phone.get(p.midlet, "scores");
        assertEquals("Unknown", names[5]);
        assertEquals("NEW", names[6]);
        assertArrayEquals(new int[]{100, 99, 98, 97, 96, 95, 95, 94, 93, 92}, scores);
    }

    @Test
    public void savedSettingsReadBackInOrderAndAShortRecordResetsAll() throws Exception{
        Phone p = new Phone();
        Phone.set(p.midlet, "musicSetting", false);
        Phone.set(p.midlet, "soundSetting", true);
        Phone.set(p.midlet, "audioSetting", false);
        Phone.call(p.midlet, "saveScores");
        Phone.set(p.midlet, "musicSetting", true);
        Phone.set(p.midlet, "audioSetting", true);
        Phone.call(p.midlet, "loadScores");
        assertEquals(false, Phone.get(p.midlet, "musicSetting"));
        assertEquals(true, Phone.get(p.midlet, "soundSetting"));
        assertEquals(false, Phone.get(p.midlet, "audioSetting"));

        RecordStore store = RecordStore.openRecordStore("SCORES", false);
        store.setRecord(1, new byte[]{0, 0, 0, 7, 0, 1, 65}, 0, 7);
        store.closeRecordStore();
        Phone.call(p.midlet, "loadScores");
        assertEquals("Unknown", ((String[])Phone.get(p.midlet, "names"))[0]);
        assertEquals(100, ((int[])Phone.get(p.midlet, "scores"))[0]);
        assertEquals(true, Phone.get(p.midlet, "musicSetting"));
        assertEquals(true, Phone.get(p.midlet, "audioSetting"));
    }

    @Test
    public void menuSelectionStopsAtBothEndsInAThreeItemWindow() throws Exception{
        Phone p = new Phone().toMenu();
        for(int i = 0; i < 8; i++)
            p.press(Phone.DOWN);
        assertEquals(5, Phone.get(p.midlet, "menuSelection"));
        // the last item is drawn third, below the two before it
        assertTrue(Phone.gold(p.shot(), 120, 134));
        p.press(Phone.UP);
        p.press(Phone.UP);
        p.press(Phone.UP);
        // one item above the selection is shown
        assertTrue(Phone.gold(p.shot(), 100, 114));
        for(int i = 0; i < 8; i++)
            p.press(Phone.UP);
        assertEquals(0, Phone.get(p.midlet, "menuSelection"));
        assertTrue(Phone.gold(p.shot(), 80, 94));
    }

    @Test
    public void keyMapFirstMatchWinsAndUnmappedKeysComeBackRaw() throws Exception{
        Phone p = new Phone();
        assertEquals(4, Phone.call(p.midlet, "mapKey", Phone.FIRE));
        assertEquals(5, Phone.call(p.midlet, "mapKey", Phone.SOFT1));
        assertEquals(42, Phone.call(p.midlet, "mapKey", 42));
        // FIRE's key code matches the first pair and its game action 8 the second
        Phone.call(p.midlet, "setKeyMap", (Object)new int[]{Phone.FIRE, 7, 8, 9});
        assertEquals(7, Phone.call(p.midlet, "mapKey", Phone.FIRE));
        Phone.call(p.midlet, "setKeyMap", (Object)new int[]{8, 9, Phone.FIRE, 7});
        assertEquals(9, Phone.call(p.midlet, "mapKey", Phone.FIRE));
        Phone.call(p.midlet, "setKeyMap", (Object)null);
        assertEquals(Phone.FIRE, Phone.call(p.midlet, "mapKey", Phone.FIRE));
    }

    @Test
    public void wrapTextBreaksAtNewlinesAndBeforeTooWideWords() throws Exception{
        Phone p = new Phone();
        Object font = Phone.get(p.type("SantaMIDlet"), "fontGold");
        Class<?> text = p.type("TextUtil");
        short[] offsets = new short[8];
        assertEquals(2, Phone.call(text, "wrapText", "aaa bbb\nccc", font, 1000, offsets, 0));
        assertArrayEquals(new short[]{0, 7, 8, 11, 0, 0, 0, 0}, offsets);
        int width = (Integer)Phone.call(font, "measureText", "aaa bbb", 0, -1);
        offsets = new short[8];
        assertEquals(2, Phone.call(text, "wrapText", "aaa bbb ccc", font, width + 1, offsets, 1));
        int last = (Integer)Phone.call(font, "measureText", "ccc", 0, -1);
        assertArrayEquals(new short[]{0, 7, (short)width, 8, 11, (short)last, 0, 0}, offsets);
        // a word wider than the line stands alone on it, and a one-char last word is kept
        width = (Integer)Phone.call(font, "measureText", "aaaa", 0, -1);
        offsets = new short[8];
        assertEquals(4, Phone.call(text, "wrapText", "aaaaaaaa bb\ncccccccc\nd", font, width, offsets, 0));
        assertArrayEquals(new short[]{0, 8, 9, 11, 12, 20, 21, 22}, offsets);
    }

    @Test
    public void computeSinFollowsTheSineOverAPeriod() throws Exception{
        Class<?> text = new Phone().type("TextUtil");
        int[][] cases = {{0, 0}, {51471, 46341}, {102943, 65536}, {205887, 0}, {308830, -65536},
            {411774 + 102943, 65536}};
        for(int[] c : cases)
            assertEquals(c[1], (Integer)Phone.call(text, "computeSin", c[0]), 200);
        assertEquals(65536, (Integer)Phone.call(text, "fixedSin", 0), 200);
    }

    @Test
    public void measureTextCountsEachKnownGlyphWithItsGap() throws Exception{
        Phone p = new Phone();
        Object font = Phone.get(p.type("SantaMIDlet"), "fontBright");
        int a = (Integer)Phone.call(font, "charWidth", 'A');
        int b = (Integer)Phone.call(font, "charWidth", 'B');
        assertTrue(a > 1);
        assertEquals(a + b, Phone.call(font, "measureText", "AB", 0, -1));
        assertEquals(b, Phone.call(font, "measureText", "AB", 1, 1));
        assertEquals(a, Phone.call(font, "measureText", "A\u0001\u00ff", 0, -1));
        Image image = Image.createImage(176, 20);
        assertEquals(10 + a + b, Phone.call(font, "drawString", image.getGraphics(), "AB", 10, 0));
    }

    @Test
    public void spriteBoxesTouchOneWayAndPaddingShrinksBoth() throws Exception{
        Phone p = new Phone();
        short[] box = {30, 30, 0, 0};
        Object left = sprite(p, 0, box);
        Object right = sprite(p, 30, box);
        assertEquals(true, Phone.call(left, "collidesWith", right));
        assertEquals(false, Phone.call(right, "collidesWith", left));

        Object other = p.make("Animation");
        short[] small = {20, 20, 0, 0};
        Object sprite = sprite(p, 0, small);
        Phone.set(other, "x", 17);
        assertEquals(true, Phone.call(sprite, "collidesWithAt", other, small, 3));
        Phone.set(other, "x", 18);
        assertEquals(false, Phone.call(sprite, "collidesWithAt", other, small, 3));
        assertEquals(true, Phone.call(sprite, "collidesWithAt", other, small, 0));
    }

    @Test
    public void animationFlagsPlayOnceLoopPingPongBackwardsOrFreeze() throws Exception{
        Phone p = new Phone();
        assertArrayEquals(new int[]{1, 2, 2, 2}, play(p, 0, 4));
        assertArrayEquals(new int[]{1, 2, 0, 1}, play(p, 1, 4));
        assertArrayEquals(new int[]{1, 2, 2, 1, 0, 0, 1}, play(p, 3, 7));
        assertArrayEquals(new int[]{1, 0, 0}, play(p, 4, 3));
        assertArrayEquals(new int[]{0, 0}, play(p, 0x21, 2));
        Object once = p.make("Animation");
        Phone.call(once, "setFrames", (Object)new int[]{5, 6});
        Phone.call(once, "start", 0);
        assertEquals(false, Phone.call(once, "isFinished"));
        Phone.call(once, "advanceFrame", 80);
        Phone.call(once, "advanceFrame", 80);
        assertEquals(true, Phone.call(once, "isFinished"));
        assertEquals(6, Phone.call(once, "currentFrame"));
    }

    @Test
    public void nameWheelWrapsPicksUpToEightDeletesAndConfirms() throws Exception{
        Phone p = new Phone().toMenu();
        Phone.set(p.midlet, "lastScore", 150);
        Phone.set(p.midlet, "nextState", 2);
        p.settle();
        Object title = p.screen();
        String alphabet = (String)Phone.get(title, "alphabet");
        JobsTest.spin(p, Phone.LEFT);
        assertEquals(alphabet.length() - 1, Phone.get(title, "cursor"));
        JobsTest.spin(p, Phone.RIGHT);
        assertEquals(0, Phone.get(title, "cursor"));
        for(int i = 0; i < 9; i++)
            p.press(Phone.FIRE);
        assertEquals("AAAAAAAA", Phone.get(title, "typedName"));
        p.press(Phone.SOFT2);
        assertEquals("AAAAAAA", Phone.get(title, "typedName"));
        JobsTest.spin(p, Phone.LEFT);
        JobsTest.spin(p, Phone.LEFT);
        assertEquals('~', alphabet.charAt((Integer)Phone.get(title, "cursor")));
        p.press(Phone.FIRE);
        assertEquals("AAAAAA", Phone.get(title, "typedName"));
        assertEquals(4, Phone.get(title, "state"));
        JobsTest.spin(p, Phone.RIGHT);
        p.press(Phone.SOFT1);
        assertEquals(2, Phone.get(title, "state"));
        assertEquals("AAAAAA", ((String[])Phone.get(p.midlet, "names"))[0]);
    }

    static Object sprite(Phone p, int x, short[] box) throws Exception{
        Object sprite = p.make("Sprite", 0);
        Phone.set(sprite, "x", x);
        Phone.set(sprite, "hitBox", box);
        return sprite;
    }

    /** The frames an animation of frames 0, 1, 2 shows after each step. */
    static int[] play(Phone p, int flags, int steps) throws Exception{
        Object animation = p.make("Animation");
        Phone.call(animation, "setFrames", (Object)new int[]{0, 1, 2});
        Phone.call(animation, "start", flags);
        int[] shown = new int[steps];
        for(int i = 0; i < steps; i++){
            Phone.call(animation, "advanceFrame", 80);
            shown[i] = (Integer)Phone.call(animation, "currentFrame");
        }
        return shown;
    }
}
