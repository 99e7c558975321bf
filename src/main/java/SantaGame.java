/*
 * Runs the play screen of a falling-object game on a 176×208 display, with Santa walking along a
 * rising ground line and casting spells upward. Each tick, update dispatches on phase, and in play
 * updateGame spawns objects, counts down power-ups, moves Santa, hazards and spells, and then
 * resolves spell hits and Santa's contacts. Hazards and spells live in two doubly linked Sprite
 * lists whose head nodes are placeholders made in the constructor, so every walk starts at
 * head.nextSprite and removal can always unlink through previousSprite. Key handlers only set
 * nextState, and updateGame applies it once the stun timer has run out. Unshot hazards that reach
 * the ground lift it, and the game ends when it climbs above y 40.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SantaGame implements Widget, SpriteData {
    SantaMIDlet midlet;
    static Random random = new Random();
    static Image[] santaImages;
    static Image[] itemImages;
    static Image iceExplosionImage;
    static Image spellImage;
    static Image gameOverImage;
    static Image tilesImage;

    /**
     * Hit-box table for Santa's current image, in the layout drawSprite reads: width, height,
     * anchor x, anchor y, then one source offset pair per frame.
     */
    short[] frameData = SpriteData.standBoxes;
    Image santaImage;
    Animation santa;
    /**
     * Current movement state: 0 idle, 1 walk left, 2 walk right, 3 cast, 4 stunned; -1 only forces
     * a rebuild. Keys set nextState, and updateGame copies it here only when stateTimer is at or
     * below 0.
     */
    int state = 0;
    int stateTimer;
    int nextState;
    int walkSpeed;

    /**
     * Pending ground moves, counted down by 1 per updateGame tick: negative raises the ground,
     * positive lowers it. Each assignment replaces what is pending rather than adding to it.
     */
    int groundShift;

    int groundY;

    /**
     * Screen phase: 0 play, 1 game over, 2 pause menu, 3 level intro, 4 level cleared.
     */
    int phase;
    int savedPhase;

    int distance;

    int score;
    int level;

    int elapsed;
    int levelTimer;
    String scoreText;

    int spawnTimer;
    int minSpawn;
    int maxSpawn;
    int bonusTimer;
    int freezeTimer;
    int doubleTimer;
    int autoFireTimer;
    int autoFireTick;

    int pendingBonus;

    /**
     * Placeholder head of the hazard list; real hazards start at hazards.nextSprite.
     */
    Sprite hazards;

    /**
     * Placeholder head of the spell list, made by the first addSpell call.
     */
    Sprite spellList;
    TileMap skyMap;
    TileMap groundMap;
    /**
     * Holds the sky, which drawGame redraws only when skyDirty is set and otherwise just copies.
     */
    static Image backBuffer;
    static Graphics backGraphics;
    boolean skyDirty;

    BitmapFont font;
    BitmapFont textFont;

    String[] messages = new String[5];
    /**
     * Two ints per message line: its current x centre and its slide step per tick (±20).
     */
    int[] messageOffsets = new int[20];
    int messageCount;
    boolean messagesVisible;
    boolean showMessages;
    /**
     * One triple per level: fall speed base, minimum and maximum spawn gap in ms. Level 1 gives
     * fallSpeed 1000*208/128 = 1625 and gaps of 1500 to 2999 ms.
     */
    static short[] levelTable = {
        1000, 1500, 3000,
        1500, 1100, 2500,
        2000,  800, 2000,
        2500,  700, 1500,
        3000,  650, 1300,
        3500,  500, 1100,
        4250,  400,  950,
        4500,  400,  800,
        4750,  300,  700,
        5000,  300,  600
    };

    int dirtyFlags;
    int frameCount;

    int totalTime;
    int hintTimer;

    SantaGame() {
        spawnTimer = 4000;
        minSpawn = 2000;
        maxSpawn = 4000;
        groundShift = 0;
        midlet = (SantaMIDlet) GameMidlet.getInstance();
        backBuffer = Image.createImage(176, 208);
        backGraphics = backBuffer.getGraphics();
        // The image arrays are static, so they are built once and reused by later games.
        if (santaImages == null) {
            santaImages = new Image[5];
            itemImages = new Image[4];
        } // if
        tilesImage = TitleScreen.loadImageOrKeep("/gfx/tiles.png", tilesImage);
        santaImages[0] = TitleScreen.walkLeftImage;
        santaImages[1] = TitleScreen.walkRightImage;
        santaImages[2] = TitleScreen.attackImage;
        santaImages[3] = TitleScreen.loadImageOrKeep("/gfx/santa_hit.png", santaImages[3]);
        itemImages[0] = TitleScreen.loadImageOrKeep("/gfx/item01.png", itemImages[0]);
        itemImages[1] = TitleScreen.loadImageOrKeep("/gfx/item02.png", itemImages[1]);
        itemImages[2] = TitleScreen.loadImageOrKeep("/gfx/item03.png", itemImages[2]);
        itemImages[3] = TitleScreen.loadImageOrKeep("/gfx/extras.png", itemImages[3]);
        iceExplosionImage = TitleScreen.loadImageOrKeep("/gfx/ice_explo.png", iceExplosionImage);
        spellImage = TitleScreen.loadImageOrKeep("/gfx/spell.png", spellImage);
        gameOverImage = TitleScreen.loadImageOrKeep("/gfx/gameover.png", gameOverImage);
        font = SantaMIDlet.fontGold;
        textFont = SantaMIDlet.fontBright;
        skyMap = new TileMap();
        skyMap.setTileSheet(tilesImage, 16, 16);
        groundMap = new TileMap();
        groundMap.setTileSheet(tilesImage, 16, 16);
        // Santa must exist before addSpell below, which reads santa.x and santa.y.
        santaImage = santaImages[0];
        santa = new Animation();
        scoreText = "Score 0";
        score = 0;
        level = 1;
        Sprite.fallSpeed = 1024;
        // The first hazard and spell made here become the list heads; they are never drawn or
        // updated.
        addHazard(0, 0);
        addSpell();
        startLevel();
    }

    void startLevel() {
        // Map numbers fall in 1..5, since the absolute remainder is at most 4.
        int mapIndex = 1 + Math.abs(random.nextInt() % 5);
        int groundIndex = 1 + Math.abs(random.nextInt() % 5);
        skyMap.loadMap("/hg0" + mapIndex + ".map");
        groundMap.loadMap("/ground0" + groundIndex + ".map");
        skyDirty = true;
        // Sets both dirty bits; this class sets them and never reads them.
        dirtyFlags = 3;
        groundY = 193;
        santa.x = 88;
        santa.y = 193;
        state = 0;
        frameData = SpriteData.playerHitBoxes;
        santaImage = santaImages[2];
        santa.setFrames(SpriteData.singleFrame);
        santa.start(1);
        santa.velocityX = 0;
        walkSpeed = 3;
        bonusTimer = 0;
        freezeTimer = 0;
        doubleTimer = 0;
        autoFireTimer = 0;
        pendingBonus = 0;
        // Starts in the intro phase; update switches to play after 2000 ms.
        phase = 3;
        elapsed = 0;
        messagesVisible = true;
        messageCount = 0;
        addMessage(ResourceLoader.getString(17));
        addMessage("" + level);
        // Levels past the table reuse the last triple: level 11 gives index 30, clamped to 27.
        int tableIndex = (level - 1) * 3;
        if (tableIndex >= levelTable.length) {
            tableIndex = levelTable.length - 3;
        } // if
        Sprite.fallSpeed = levelTable[tableIndex] * 208 / 128;
        minSpawn = levelTable[tableIndex + 1];
        maxSpawn = levelTable[tableIndex + 2];
    }

    void addScore(int amount) {
        score += amount;
        scoreText = "Score " + score;
        dirtyFlags |= 1;
    }

    /**
     * Appends at the tail by walking the whole list, so new hazards are drawn last.
     */
    Sprite addHazard(int x, int y) {
        Sprite sprite = new Sprite(0);
        sprite.init(0, null, SpriteData.smallIconA);
        sprite.x = x;
        sprite.y = y;
        // Keeps y scaled by 256, so y -16 is stored as -4096.
        sprite.subPosition = y << 8;
        if (hazards == null) {
            hazards = sprite;
        } else {
            Sprite last;
            for (last = hazards; last.nextSprite != null; last = last.nextSprite) {
                ;
            }
            last.nextSprite = sprite;
            sprite.previousSprite = last;
        } // if
        return sprite;
    }

    /**
     * Unlinks any sprite except a list head, whose previousSprite is null. It returns the next
     * sprite so loops can go on from there, and it leaves the removed sprite's own links
     * unchanged.
     */
    Sprite removeHazard(Sprite sprite) {
        sprite.previousSprite.nextSprite = sprite.nextSprite;
        if (sprite.nextSprite != null) {
            sprite.nextSprite.previousSprite = sprite.previousSprite;
        } // if
        return sprite.nextSprite;
    }

    /**
     * The first call only makes the list head. Later spells start at Santa's position and are
     * linked in right after the head.
     */
    void addSpell() {
        Sprite spell = new Sprite(1);
        spell.init(1, spellImage, SpriteData.spellBoxes);
        spell.x = santa.x;
        spell.y = santa.y;
        if (spellList == null) {
            spellList = spell;
        } else {
            spell.nextSprite = spellList.nextSprite;
            if (spell.nextSprite != null) {
                spell.nextSprite.previousSprite = spell;
            } // if
            spellList.nextSprite = spell;
            spell.previousSprite = spellList;
            spell.start(1);
        } // if
    }

    void drawScore(Graphics graphics) {
        if (phase == 0) {
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(98, 98, 250);
            // The time bar shrinks from 105 px to 0 over the 45 s level; at 22500 ms it is 105 -
            // 52 = 53 px wide.
            int barWidth = 105 - 105 * elapsed / 45000;
            if (barWidth > 0) {
                graphics.fillRect(35, 202, barWidth, 4);
            }
        }
        int textWidth = font.measureText(scoreText, 0, -1);
        font.drawString(graphics, scoreText, (176 - textWidth) / 2, 2);
    }

    void drawGame(Graphics graphics) {
        if (skyDirty) {
            // Draws the bottom 208 px of the sky map, reading from its total pixel height minus
            // 208.
            skyMap.drawRegion(backGraphics, 0, 0, 0, skyMap.getMapHeight() * skyMap.tileHeight - 208, 176, 208);
            skyDirty = false;
        }
        graphics.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        // The ground strip follows groundY, which groundShift moves up and down.
        groundMap.drawRegion(graphics, 0, groundY - 48, 0, 0, 176, 64);
        // Draw order: spells, Santa, hazards with their explosions, then the score on top.
        for (Sprite spell = spellList.nextSprite; spell != null; spell = spell.nextSprite) {
            drawSprite(graphics, spellImage, spell.x, spell.y, spell.currentFrame(), spell.hitBox);
        }
        drawSprite(graphics, santaImage, santa.x, santa.y, santa.currentFrame(), frameData);
        for (Sprite hazard = hazards.nextSprite; hazard != null; hazard = hazard.nextSprite) {
            switch (hazard.state) {
                case 2:
                    // Bit 256 of stateTimer flips every 256 ms, so a state-2 object blinks.
                    if ((hazard.stateTimer & 256) == 0) {
                        drawSprite(graphics, hazard.image, hazard.x, hazard.y, 1, hazard.hitBox);
                    } // if
                    break;
                // State 3 is a hazard that hit the ground; only its explosion is drawn, until it
                // is removed.
                case 3:
                    break;
                default:
                    // A hazard with hitsLeft above 0 still needs hits, so it uses frame 0. A
                    // pickup uses frame 1.
                    if (hazard.hitsLeft > 0) {
                        drawSprite(graphics, hazard.image, hazard.x, hazard.y, 0, hazard.hitBox);
                    } else {
                        drawSprite(graphics, hazard.image, hazard.x, hazard.y, 1, hazard.hitBox);
                    } // if
                    break;
            }
            // The ice explosion plays over an object after start(0), either when shots finish it
            // or when it lands.
            if (!hazard.isFinished()) {
                drawSprite(graphics, iceExplosionImage, hazard.x, hazard.y, hazard.currentFrame(), SpriteData.effectBoxes);
            } // if
        }
        drawScore(graphics);
    }

    public void paint(Graphics graphics) {
        switch (phase) {
            case 0:
                drawGame(graphics);
                drawMessages(graphics);
                break;
            case 1:
                graphics.drawImage(gameOverImage, (176 - gameOverImage.getWidth()) / 2, (176 - gameOverImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                break;
            case 2:
                midlet.paintMenu(graphics, 88, 104);
                break;
            case 3:
                drawGame(graphics);
                drawMessages(graphics);
                break;
            case 4:
                drawGame(graphics);
                drawMessages(graphics);
                break;
        }
    }

    /**
     * After 45 s no more objects spawn, and phase 4 starts only once the hazard list is empty.
     */
    void updateSpawns(int elapsedMs) {
        elapsed += elapsedMs;
        if (elapsed >= 45000) {
            if (hazards.nextSprite == null) {
                phase = 4;
                messageCount = 0;
                messagesVisible = true;
                addMessage(ResourceLoader.getString(18));
                levelTimer = 4000;
            } // if
            return;
        }
        // These change once per call, not per millisecond, so falls speed up and gaps shrink with
        // the frame count.
        Sprite.fallSpeed++;
        distance += elapsedMs;
        minSpawn--;
        maxSpawn--;
        spawnTimer -= elapsedMs;
        if (spawnTimer <= 0) {
            // Picks a gap from minSpawn up to maxSpawn - 1. Objects start at x 10..165, just above
            // the top edge.
            spawnTimer = minSpawn + Math.abs(random.nextInt() % (maxSpawn - minSpawn));
            Sprite hazard = addHazard(10 + Math.abs(random.nextInt() % 156), -SpriteData.smallIconA[1]);
            // Rolls up to maxRoll give a power-up, larger rolls a scoring item. At level 1 that is
            // 15 of 110 outcomes, and from level 3 the cap holds it at 29 of 100 + 10*level.
            int roll = Math.abs(random.nextInt() % (100 + 10 * level));
            int maxRoll = 7 + level * 7;
            if (maxRoll > 28) {
                maxRoll = 28;
            } // if
            if (roll > maxRoll) {
                // Scoring items use sheets 0..2, worth 10, 20 or 30 points.
                int index = roll % 3;
                hazard.image = itemImages[index];
                hazard.hitBox = SpriteData.smallIconA;
                hazard.pickupType = 0;
                hazard.scoreValue = 10 * (index + 1);
            } else {
                // Power-ups all share the extras sheet, and their hit-box table picks the frame;
                // types are 1..7.
                int index = roll % 7;
                hazard.image = itemImages[3];
                switch (index) {
                    case 0:
                        hazard.hitBox = SpriteData.smallIconB;
                        hazard.pickupType = 1;
                        break;
                    case 1:
                        hazard.hitBox = SpriteData.pickupA;
                        hazard.pickupType = 2;
                        break;
                    case 2:
                        hazard.hitBox = SpriteData.pickupB;
                        hazard.pickupType = 3;
                        break;
                    case 3:
                        hazard.hitBox = SpriteData.pickupC;
                        hazard.pickupType = 4;
                        break;
                    case 4:
                        hazard.hitBox = SpriteData.pickupD;
                        hazard.pickupType = 5;
                        break;
                    case 5:
                        hazard.hitBox = SpriteData.pickupE;
                        hazard.pickupType = 6;
                        break;
                    case 6:
                        hazard.hitBox = SpriteData.pickupF;
                        hazard.pickupType = 7;
                        break;
                    default:
                        hazard.hitBox = SpriteData.smallIconB;
                        hazard.pickupType = 1;
                        break;
                }
            }
        }
    }

    void updateTimers(int elapsedMs) {
        // When the speed bonus ends, walkSpeed drops back to 3.
        if (bonusTimer > 0) {
            bonusTimer -= elapsedMs;
            if (bonusTimer <= 0) {
                bonusTimer = 0;
                walkSpeed = 3;
                // A move under way slows down at once too: state -1 makes the switch in
                // updateGame set it up again.
                if (state == 1 || state == 2) {
                    state = -1;
                } // if
            } // if
        }
        if (freezeTimer > 0) {
            freezeTimer -= elapsedMs;
            if (freezeTimer <= 0) {
                freezeTimer = 0;
            } // if
        }
        if (doubleTimer > 0) {
            doubleTimer -= elapsedMs;
            if (doubleTimer <= 0) {
                doubleTimer = 0;
            } // if
        }
        if (autoFireTimer > 0) {
            // The tick counts down before the total, so a 15 s auto-fire makes about 30 spells.
            autoFireTick -= elapsedMs;
            if (autoFireTick <= 0) {
                // While auto-fire runs, it fires one spell every 500 ms.
                addSpell();
                autoFireTick = 500;
            } // if
            autoFireTimer -= elapsedMs;
            if (autoFireTimer <= 0) {
                autoFireTimer = 0;
            } // if
        }
    }

    /**
     * Spells that rise past the top are unlinked with removeHazard, which works on any list.
     */
    void updateSpells(int elapsedMs) {
        Sprite spell = spellList.nextSprite;
        while (spell != null) {
            spell.update(elapsedMs);
            if (spell.y < 0) {
                spell = removeHazard(spell);
            } else {
                spell = spell.nextSprite;
            } // if
        }
    }

    public void updateGame(int elapsedMs) {
        frameCount++;
        totalTime += elapsedMs;
        updateSpawns(elapsedMs);
        updateTimers(elapsedMs);
        // Negative groundShift raises the ground by 1 px per tick. Positive groundShift lowers it
        // again, but never past the start line at 193.
        if (groundShift < 0) {
            groundShift++;
            groundY--;
        } else if (groundShift > 0) {
            groundShift--;
            if (groundY < 193) {
                groundY++;
            } // if
        }
        // From 193, 26 uncaught landings at 6 px each with no lowering pickups reach 37, which is
        // game over.
        if (groundY < 40) {
            phase = 1;
        } // if
        stateTimer -= elapsedMs;
        // A stun sets stateTimer to 1000, so requests wait until it ends.
        if (state != nextState && stateTimer <= 0) {
            state = nextState;
            switch (nextState) {
                case 0:
                    frameData = SpriteData.playerHitBoxes;
                    santaImage = santaImages[2];
                    santa.setFrames(SpriteData.singleFrame);
                    santa.start(1);
                    santa.velocityX = 0;
                    // totalTime is reset here and added to each tick, but this class never reads
                    // it.
                    totalTime = 0;
                    break;
                case 1:
                    frameData = SpriteData.playerHitBoxes;
                    santaImage = santaImages[0];
                    santa.setFrames(SpriteData.walkLeftFrames);
                    if (walkSpeed == 6) {
                        santa.setFrames(SpriteData.runLeftFrames);
                    } // if
                    santa.start(1);
                    // Speed is walkSpeed px: 3 normally and 6 while the bonus runs.
                    santa.velocityX = -walkSpeed;
                    break;
                case 2:
                    frameData = SpriteData.playerPoses;
                    santaImage = santaImages[1];
                    santa.setFrames(SpriteData.walkRightFrames);
                    if (walkSpeed == 6) {
                        santa.setFrames(SpriteData.runRightFrames);
                    } // if
                    santa.start(1);
                    santa.velocityX = walkSpeed;
                    break;
                case 3:
                    frameData = SpriteData.playerHitBoxes;
                    santaImage = santaImages[2];
                    santa.setFrames(SpriteData.castFrames);
                    santa.start(0);
                    santa.velocityX = 0;
                    break;
            }
        }
        // Santa always stands on the current ground line.
        santa.y = groundY;
        santa.update(elapsedMs);
        // Santa's x stays within 8..168.
        if (santa.x < 8) {
            santa.x = 8;
        } // if
        if (santa.x > 168) {
            santa.x = 168;
        } // if
        Sprite hazard = hazards.nextSprite;
        while (hazard != null) {
            // Freeze slows only hazards that still need hits; falling pickups keep full speed.
            if (freezeTimer > 0 && hazard.hitsLeft > 0) {
                hazard.update(elapsedMs / 3);
            } else {
                hazard.update(elapsedMs);
            } // if
            if (hazard.y >= groundY) {
                // An unshot hazard reaching ground raises it and turns into an explosion. A pickup
                // lies on the ground in state 1.
                if (hazard.hitsLeft > 0) {
                    if (hazard.state == 0) {
                        groundShift = -6;
                        hazard.hitsLeft = 0;
                        hazard.start(0);
                        hazard.state = 3;
                    } // if
                } else {
                    hazard.y = groundY;
                    if (hazard.state == 0) {
                        hazard.state = 1;
                    } // if
                }
            } // if
            // Resting objects follow the ground as it moves.
            if (hazard.state == 1 || hazard.state == 2) {
                hazard.y = groundY;
            } // if
            if (hazard.state == 2 && hazard.stateTimer > 2000) {
                hazard = removeHazard(hazard);
            } else if (hazard.state == 3 && hazard.isFinished()) {
                hazard = removeHazard(hazard);
            } else {
                hazard = hazard.nextSprite;
            } // if
        }
        updateSpells(elapsedMs);
        Sprite spell = spellList.nextSprite;
        while (spell != null) {
            // Each spell damages at most one hazard, the first in list order that still needs
            // hits, and is then used up.
            Sprite target = findHitHazard(hazards.nextSprite, spell);
            if (target != null) {
                target.hitFlag = 1;
                // Each spell hit takes one off hitsLeft. At 0 the hazard becomes collectible.
                target.hitsLeft--;
                if (target.hitsLeft == 0) {
                    target.start(0);
                } // if
                spell = removeHazard(spell);
            } else {
                spell = spell.nextSprite;
            } // if
        }
        Sprite check = hazards.nextSprite;
        while (check != null) {
            if (check.collidesWithAt(santa, frameData, 7)) {
                // Pickups are collected and applied; hazards stun Santa.
                if (check.hitsLeft <= 0) {
                    applyPickup(check);
                    check = removeHazard(check);
                } else {
                    // santa got hit: show the hit pose for a while, then return to the previous state
                    check = removeHazard(check);
                    frameData = SpriteData.stunBoxes;
                    santaImage = santaImages[3];
                    santa.setFrames(SpriteData.stunFrames);
                    santa.start(0);
                    santa.velocityX = 0;
                    // A hit during the stun keeps the state to return to.
                    if (state != 4) {
                        // Santa returns to this state after the 1000 ms stun.
                        nextState = state;
                    } // if
                    state = 4;
                    stateTimer = 1000;
                    GameOptions.applyOption(100, 300);
                } // if
            } else {
                check = check.nextSprite;
            } // if
        }
    }

    void updateHud(int elapsedMs) {
    }

    public void update(int elapsedMs) {
        // Messages scroll in every phase, including pause and game over.
        scrollMessages(elapsedMs);
        hintTimer -= elapsedMs;
        // Sets dirty bit 2 once every 1000 ms.
        if (hintTimer <= 0) {
            dirtyFlags |= 2;
            hintTimer = 1000;
        } // if
        switch (phase) {
            case 0:
                updateGame(elapsedMs);
                break;
            case 1:
                updateHud(elapsedMs);
                break;
            case 3:
                elapsed += elapsedMs;
                // After the 2000 ms intro, elapsed is reset so the 45 s level clock starts from 0.
                if (elapsed > 2000) {
                    elapsed = 0;
                    phase = 0;
                    messagesVisible = false;
                } // if
                updateSpells(elapsedMs);
                break;
            case 4:
                levelTimer -= elapsedMs;
                // Messages slide out for the last 2000 ms of the 4000 ms level-clear pause, then
                // the next level loads with score and level kept.
                if (levelTimer <= 2000) {
                    messagesVisible = false;
                } // if
                if (levelTimer <= 0) {
                    level++;
                    startLevel();
                } // if
                updateSpells(elapsedMs);
                break;
        }
    }

    /**
     * Type 0 adds points, doubled while doubleTimer runs. Types 1 and 2 lower the ground by up to
     * 9 or 18 px, and types 3, 4, 6 and 7 start 10, 10, 10 and 15 s timers. Type 5 turns every
     * falling hazard into a pickup.
     */
    void applyPickup(Sprite pickup) {
        switch (pickup.pickupType) {
            case 0:
                if (doubleTimer > 0) {
                    addScore(pickup.scoreValue * 2);
                } else {
                    addScore(pickup.scoreValue);
                } // if
                break;
            case 1:
                groundShift = 9;
                break;
            case 2:
                groundShift = 18;
                break;
            case 3:
                walkSpeed = 6;
                bonusTimer = 10000;
                // A walk under way switches to running frames at once, without waiting for a key.
                if (state == 1) {
                    santa.setFrames(SpriteData.runLeftFrames);
                    santa.start(1);
                    santa.velocityX = -walkSpeed;
                } else if (state == 2) {
                    santa.setFrames(SpriteData.runRightFrames);
                    santa.start(1);
                    santa.velocityX = walkSpeed;
                } // if
                break;
            case 4:
                freezeTimer = 10000;
                break;
            case 5:
                for (Sprite hazard = hazards.nextSprite; hazard != null; hazard = hazard.nextSprite) {
                    if (hazard.hitsLeft > 0) {
                        hazard.hitsLeft = 0;
                        hazard.start(0);
                    } // if
                }
                break;
            case 6:
                doubleTimer = 10000;
                break;
            case 7:
                autoFireTimer = 15000;
                autoFireTick = 500;
                break;
        }
    }

    /**
     * Only hazards with hitsLeft above 0 count, so spells pass through pickups.
     */
    Sprite findHitHazard(Sprite start, Sprite spell) {
        for (Sprite hazard = start; hazard != null; hazard = hazard.nextSprite) {
            if (hazard.hitsLeft > 0 && hazard.collidesWith(spell)) {
                return hazard;
            } // if
        }
        return null;
    }

    void setPaused(boolean paused) {
        // The phase check keeps a second pause from saving phase 2 as the one to return to.
        if (paused && phase != 2) {
            savedPhase = phase;
            phase = 2;
        } else if (!paused && phase == 2) {
            phase = savedPhase;
        } // if
    }

    public void keyPressed(int keyCode, int action) {
        switch (phase) {
            case 0:
            case 3:
            case 4:
                switch (action) {
                    case 0:
                    case 4:
                        // Casting adds the spell at once; state 3 only changes the animation.
                        nextState = 3;
                        addSpell();
                        break;
                    case 2:
                        nextState = 1;
                        break;
                    case 3:
                        nextState = 2;
                        break;
                    case 5:
                    case 6:
                        // The menu values used below are 0 to resume and 1 to quit.
                        setPaused(true);
                        midlet.clearMenu();
                        midlet.addMenuItem(13, 0);
                        midlet.addMenuItem(14, 1);
                        break;
                }
                break;
            case 1:
                if (action == 4 || action == 5) {
                    // Leaving the game-over screen hands the score to the midlet and sets its next
                    // state to 2.
                    midlet.nextState = 2;
                    midlet.lastScore = score;
                } // if
                break;
            case 2:
                switch (action) {
                    case 0:
                        midlet.moveSelection(-1);
                        break;
                    case 1:
                        midlet.moveSelection(1);
                        break;
                    case 4:
                    case 5:
                    case 6:
                        switch (midlet.getSelectedValue()) {
                            case 0:
                                setPaused(false);
                                break;
                            case 1:
                                midlet.nextState = 0;
                                break;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Releasing a key cancels only the request it made. With left pressed, then right, releasing
     * left leaves nextState at 2.
     */
    public void keyReleased(int keyCode, int action) {
        int released = -1;
        switch (action) {
            case 0:
            case 4:
                released = 3;
                break;
            case 2:
                released = 1;
                break;
            case 3:
                released = 2;
                break;
        }
        if (nextState == released) {
            nextState = 0;
        } // if
    }

    /**
     * Clips to the frame's box at the anchored spot, then draws the whole sheet shifted so the
     * chosen frame lands in that box. For x 88 and anchor 8, the clip starts at x 80.
     */
    public void drawSprite(Graphics graphics, Image image, int x, int y, int frame, short[] boxes) {
        int drawX = x - boxes[2];
        int drawY = y - boxes[3];
        graphics.setClip(drawX, drawY, boxes[0], boxes[1]);
        graphics.drawImage(image, drawX - boxes[4 + 2 * frame], drawY - boxes[5 + 2 * frame], Graphics.LEFT | Graphics.TOP);
    }

    void drawMessages(Graphics graphics) {
        if (!showMessages) {
            return;
        }
        // Centres the block of 20 px lines vertically; two lines start at y 84.
        int y = (208 - messageCount * 20) / 2;
        for (int i = 0; i < messageCount; i++) {
            String line = messages[i];
            int width = font.measureText(line, 0, -1);
            int x = messageOffsets[i * 2] - width / 2;
            font.drawString(graphics, line, x, y);
            y += 20;
        }
    }

    /**
     * Holds at most five lines between resets of messageCount. Even lines start at x 352 moving
     * -20, odd lines at -176 moving +20, so they slide in from alternate sides.
     */
    void addMessage(String text) {
        messages[messageCount] = text;
        int offsetX = -176;
        int offsetY = 20;
        if ((messageCount & 1) == 0) {
            offsetX = -2 * offsetX;
            offsetY = -offsetY;
        } // if
        messageOffsets[messageCount * 2] = offsetX;
        messageOffsets[messageCount * 2 + 1] = offsetY;
        messageCount++;
    }

    /**
     * Visible lines head for centre x 88, and hidden ones for -176 or 352 in their direction of
     * motion. A line from 352 reaches 92 after 13 ticks, and on the 14th it overshoots to 72 and
     * is snapped to 88.
     */
    void scrollMessages(int elapsedMs) {
        int moved = 0;
        for (int i = 0; i < messageCount; i++) {
            String line = messages[i];
            int x = messageOffsets[i * 2];
            int vx = messageOffsets[1 + i * 2];
            int target = 88;
            if (!messagesVisible) {
                if (vx < 0) {
                    target = -176;
                } else {
                    target = 2 * 176;
                }
            } // if
            if (x != target) {
                x += vx;
                if (vx < 0) {
                    if (x < target) {
                        x = target;
                        moved++;
                    } // if
                } else if (x > target) {
                    x = target;
                    moved++;
                } // if
            } // if
            messageOffsets[i * 2] = x;
        }
        // moved counts only lines that arrived on this call, so drawing stops when every line
        // reaches its off-screen target together.
        if (moved == messageCount && !messagesVisible) {
            showMessages = false;
        } else {
            showMessages = true;
        }
    }

}
