/*
 * Checks the in-level rules of SantaGame, mostly by calling its methods directly on a level
 * started through JobsTest.play(). Some tests force timers, positions or list links and then run
 * frames; others hand applyPickup bare sprites built by pickup(). Falling things form a linked
 * list reached from the hazards head through nextSprite, which next() follows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules of a level: what falls, what each pickup does, the rising ground, the level's end and
 * the pause.
 */
public class PlayRulesTest{

    /**
     * Hit-box field names for power-up types 1 to 7, indexed by type minus 1; score items (type 0)
     * use smallIconA instead.
     */
    static final String[] POWER_BOXES = {"smallIconB", "pickupA", "pickupB", "pickupC", "pickupD",
        "pickupE", "pickupF"};

    @Test
    public void spawnedThingsFallAsEnemiesCarryingAScoreItemOrAPowerUp() throws Exception{
        Phone p = JobsTest.play();
        Object game = p.screen();
        Object[] items = (Object[])Phone.get(p.type("SantaGame"), "itemImages");
        Class<?> data = p.type("SpriteData");
        // Zeroing spawnTimer before each call makes every updateSpawns spawn, so 100 calls give
        // exactly 100 hazards.
        for(int i = 0; i < 100; i++){
            Phone.set(game, "spawnTimer", 0);
            Phone.call(game, "updateSpawns", 80);
        }
        int scoreItems = 0, powerUps = 0;
        for(Object s = next(Phone.get(game, "hazards")); s != null; s = next(s)){
            int type = (Integer)Phone.get(s, "pickupType");
            int x = (Integer)Phone.get(s, "x");
            assertEquals(1, Phone.get(s, "hitsLeft"));
            assertTrue(x >= 10 && x <= 165);
            if(type == 0){
                int scoreValue = (Integer)Phone.get(s, "scoreValue");
                // The item image follows the score value: 10 picks itemImages[0], 20 picks [1] and
                // 30 picks [2], while every power-up uses [3].
                assertSame(items[scoreValue / 10 - 1], Phone.get(s, "image"));
                assertSame(Phone.get(data, "smallIconA"), Phone.get(s, "hitBox"));
                scoreItems++;
            }else{
                assertSame(items[3], Phone.get(s, "image"));
                assertSame(Phone.get(data, POWER_BOXES[type - 1]), Phone.get(s, "hitBox"));
                powerUps++;
            }
        }
        assertEquals(100, scoreItems + powerUps);
        // These counts hold for the fixed seed set by play().
        assertTrue(scoreItems > 60 && powerUps > 5);
    }

    @Test
    public void eachPickupTakesItsEffect() throws Exception{
        Phone p = JobsTest.play();
        Object game = p.screen();
        pickup(p, 0, 20);
        assertEquals(20, Phone.get(game, "score"));
        // Type 6 starts a 10-second double timer, so the next 20-point item adds 40, taking the
        // score from 20 to 60.
        pickup(p, 6, 0);
        assertEquals(10000, Phone.get(game, "doubleTimer"));
        pickup(p, 0, 20);
        assertEquals(60, Phone.get(game, "score"));
        // Types 1 and 2 each add 9 to groundShift, so it goes 9 then 18; type 4 starts a 10-second
        // freeze.
        pickup(p, 1, 0);
        assertEquals(9, Phone.get(game, "groundShift"));
        pickup(p, 2, 0);
        assertEquals(18, Phone.get(game, "groundShift"));
        pickup(p, 4, 0);
        assertEquals(10000, Phone.get(game, "freezeTimer"));

        Object santa = Phone.get(game, "santa");
        p.hold(Phone.LEFT);
        p.frames(1);
        // Type 3 doubles the walking speed to 6 with the run frames; a bonusTimer of 80 runs out
        // in one frame, restoring speed 3 and the walk frames.
        pickup(p, 3, 0);
        assertEquals(-6, Phone.get(santa, "velocityX"));
        assertSame(Phone.get(p.type("SpriteData"), "runLeftFrames"), Phone.get(santa, "frames"));
        Phone.set(game, "bonusTimer", 80);
        p.frames(1);
        assertEquals(3, Phone.get(game, "walkSpeed"));
        assertEquals(-3, Phone.get(santa, "velocityX"));
        assertSame(Phone.get(p.type("SpriteData"), "walkLeftFrames"), Phone.get(santa, "frames"));
        p.release(Phone.LEFT);

        Object enemy = Phone.call(game, "addHazard", 40, 0);
        // Type 5 takes the added enemy's hitsLeft to 0.
        pickup(p, 5, 0);
        assertEquals(0, Phone.get(enemy, "hitsLeft"));

        Phone.set(game, "groundShift", 0);
        // Type 7 starts a 15-second auto-fire with no spell cast at once; within 7 frames (560 ms)
        // one appears.
        pickup(p, 7, 0);
        assertEquals(15000, Phone.get(game, "autoFireTimer"));
        assertNull(next(Phone.get(game, "spellList")));
        p.frames(7);
        assertNotNull(next(Phone.get(game, "spellList")));
    }

    @Test
    public void landingEnemiesRaiseTheGroundUntilTheGameIsOver() throws Exception{
        Phone p = JobsTest.play();
        Object game = p.screen();
        // The first landing makes groundShift -6; the loop gives up after 500 frames.
        for(int i = 0; (Integer)Phone.get(game, "groundShift") == 0 && i < 500; i++)
            p.frames(1);
        assertEquals(-6, Phone.get(game, "groundShift"));
        Object landed = next(Phone.get(game, "hazards"));
        while((Integer)Phone.get(landed, "state") != 3)
            landed = next(landed);
        assertEquals(false, Phone.call(landed, "isFinished"));
        int ground = (Integer)Phone.get(game, "groundY");
        // Six frames lower groundY by 6, and Santa's y follows the ground.
        p.frames(6);
        assertEquals(ground - 6, Phone.get(game, "groundY"));
        assertEquals(Phone.get(game, "groundY"), Phone.get(Phone.get(game, "santa"), "y"));

        // From ground 41 with shift -2, the first frame leaves play running and the second ends
        // the game in phase 1, after which elapsed stops.
        Phone.set(game, "groundY", 41);
        Phone.set(game, "groundShift", -2);
        p.frames(1);
        assertEquals(0, Phone.get(game, "phase"));
        p.frames(1);
        assertEquals(1, Phone.get(game, "phase"));
        int elapsed = (Integer)Phone.get(game, "elapsed");
        p.frames(5);
        assertEquals(elapsed, Phone.get(game, "elapsed"));
    }

    @Test
    public void anEnemyHittingSantaStunsHimForASecond() throws Exception{
        Phone p = JobsTest.play();
        Object game = p.screen();
        Object santa = Phone.get(game, "santa");
        // A hit switches to stun, state 4, with santaImages[3]; for 12 frames (960 ms) held RIGHT
        // does not move Santa, and the 13th frame (1040 ms) returns control with a 3-pixel step to
        // 91.
        hit(p);
        assertEquals(4, Phone.get(game, "state"));
        assertSame(((Object[])Phone.get(p.type("SantaGame"), "santaImages"))[3], Phone.get(game, "santaImage"));
        p.hold(Phone.RIGHT);
        p.frames(12);
        assertEquals(4, Phone.get(game, "state"));
        assertEquals(88, Phone.get(santa, "x"));
        p.frames(1);
        assertEquals(2, Phone.get(game, "state"));
        assertEquals(91, Phone.get(santa, "x"));
        p.release(Phone.RIGHT);
        p.frames(1);
        // a second hit during the stun still returns to the state from before the first
        hit(p);
        p.frames(6);
        hit(p);
        p.frames(13);
        assertEquals(0, Phone.get(game, "state"));
    }

    /** Drops an enemy onto Santa. */
    static void hit(Phone p) throws Exception{
        // The enemy is placed at Santa's x with a small hit box, and subPosition holds 180 shifted
        // into its upper 16 bits, so one frame brings the two together.
        Object enemy = Phone.call(p.screen(), "addHazard", 88, 0);
        Phone.set(enemy, "hitBox", Phone.get(p.type("SpriteData"), "smallIconA"));
        Phone.set(enemy, "subPosition", 180 << 16);
        p.frames(1);
    }

    @Test
    public void theLevelEndsOnlyWhenNoHazardIsLeftThenTheNextIsFaster() throws Exception{
        Phone p = JobsTest.play();
        Object game = p.screen();
        // Time is past the level's length, but a remaining hazard keeps phase 0 until cutting the
        // list after its head empties it.
        Phone.call(game, "addHazard", 40, 0);
        Phone.set(game, "elapsed", 45000);
        p.frames(1);
        assertEquals(0, Phone.get(game, "phase"));
        Phone.set(Phone.get(game, "hazards"), "nextSprite", null);
        p.frames(1);
        assertEquals(4, Phone.get(game, "phase"));
        assertEquals("Level cleared!", ((String[])Phone.get(game, "messages"))[0]);
        // 50 frames (4000 ms) of the cleared message lead to level 2's intro; fallSpeed becomes
        // 1500 * 208 / 128 = 2437 with integer division, and minSpawn becomes 1100.
        p.frames(50);
        assertEquals(2, Phone.get(game, "level"));
        assertEquals(3, Phone.get(game, "phase"));
        assertEquals(1500 * 208 / 128, Phone.get(p.type("Sprite"), "fallSpeed"));
        assertEquals(1100, Phone.get(game, "minSpawn"));
    }

    @Test
    public void aSecondPauseKeepsThePhaseThatContinueRestores() throws Exception{
        Phone p = new Phone().toMenu();
        p.pick(0);
        Object game = p.screen();
        // Pausing during the intro and then calling setPaused(true) again must keep phase 3 as the
        // phase to restore; 30 paused frames, more than the intro's 26, still leave it there.
        p.press(Phone.SOFT2);
        assertEquals(2, Phone.get(game, "phase"));
        Phone.call(game, "setPaused", true);
        p.frames(30);
        p.press(Phone.SOFT2);
        assertEquals(3, Phone.get(game, "phase"));
    }

    static Object next(Object sprite){
        return Phone.get(sprite, "nextSprite");
    }

    static void pickup(Phone p, int type, int scoreValue) throws Exception{
        // A bare sprite carrying only a type and value is passed straight to applyPickup, so the
        // effect is applied without any collision.
        Object item = p.make("Sprite", 0);
        Phone.set(item, "pickupType", type);
        Phone.set(item, "scoreValue", scoreValue);
        Phone.call(p.screen(), "applyPickup", item);
    }
}
