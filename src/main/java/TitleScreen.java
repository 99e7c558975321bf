/*
 * Front-end screen that shows splash logos, the main menu, scrolling text pages and a letter wheel
 * for name entry, chosen by state: -1 splash, 0 menu, 1 to 3 text, 4 name entry. The game loop
 * calls update and paint each frame, while keyPressed moves between states. Most moves to a text
 * page go through setText, which wraps the string and resets the scroll position. Starting play
 * and quitting are only requested through game.nextState. Images live in static fields and load
 * only when still null, so later instances reuse them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleScreen
    implements Widget, SpriteData
{
    SantaMIDlet game;
    /**
     * Frame sequences for the walking figure: all eight frames at walking speed, every other frame
     * once the wheel speeds up.
     */
    static int wheelWalkFrames[] = {
        0, 1, 2, 3, 4, 5, 6, 7
    };
    static int wheelRunFrames[] = {
        0, 2, 4, 6
    };
    static Image clawLogo;
    static Image publisherLogo;
    static Image portalImage;
    static Image background;
    static Image santaTitle;
    static Image titleLogo;
    static Image walkLeftImage;
    static Image walkRightImage;
    static Image attackImage;
    BitmapFont font;
    BitmapFont smallFont;
    int state;
    int splashTimer;
    String wrapText;
    /**
     * Start and end character offsets, one pair per wrapped line; 128 shorts hold 64 pairs.
     */
    short textLayout[];
    int lineCount;
    /**
     * Pixel scroll position of the text; negative values push the first line below the visible
     * band.
     */
    int scrollOffset;
    int cursor;
    /**
     * Remaining wheel rotation, at 30000 per slot; its sign chooses which walking sprite is drawn.
     */
    int spinOffset;
    String alphabet;
    String typedName;
    Animation animator;
    /**
     * 0 idle, 1 stepping back through the alphabet, 2 stepping forward; keyPressed sets it and
     * keyReleased clears it.
     */
    int direction;
    int spinSpeed;
    int stepCount;
    boolean loading;

    static Image loadImageOrKeep(String path, Image image)
    {
        // Loads only when the image is still null; a failed load leaves it null.
        if(image == null)
            try
            {
                return Image.createImage(path);
            }
            catch(Exception exception) { }
        return image;
    }

    public TitleScreen(int startState)
    {
        textLayout = null;
        scrollOffset = -90;
        spinOffset = 0;
        alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ.0123456789.-~\260";
        typedName = "";
        animator = new Animation();
        spinSpeed = 6000;
        loading = false;
        game = (SantaMIDlet)GameMidlet.getInstance();
        walkLeftImage = loadImageOrKeep("/gfx/santa_walk_left.png", walkLeftImage);
        walkRightImage = loadImageOrKeep("/gfx/santa_walk_right.png", walkRightImage);
        attackImage = loadImageOrKeep("/gfx/santa_attack.png", attackImage);
        background = loadImageOrKeep("/gfx/background01.png", background);
        santaTitle = loadImageOrKeep("/gfx/titel_santa.png", santaTitle);
        // Only the splash state needs the logos, and freeImages drops them again.
        if(startState == -1)
        {
        	clawLogo = loadImageOrKeep("/gfx/claw_logo.png", clawLogo);
        	publisherLogo = loadImageOrKeep("/gfx/publisher.png", publisherLogo);
        	portalImage = loadImageOrKeep("/gfx/portal.png", portalImage);
            splashTimer = 0;
        }
        titleLogo = loadImageOrKeep("/gfx/titel_logo.png", titleLogo);
        textLayout = new short[128];
        font = SantaMIDlet.fontGold;
        smallFont = SantaMIDlet.fontBright;
        state = startState;
        if(state == 4)
        {
            animator.setFrames(wheelWalkFrames);
            animator.start(1);
        }
        // The second argument is the value getSelectedValue returns and keyPressed switches on;
        // items 4 to 6 get one of two labels that setMenuLabel swaps when toggled.
        game.clearMenu();
        game.addMenuItem(0, 0);
        game.addMenuItem(2, 2);
        game.addMenuItem(1, 1);
        game.addMenuItem(3, 3);
        if(game.audioSetting)
            game.addMenuItem(6, 4);
        else
            game.addMenuItem(7, 4);
        // Items 5 and 6 are added only when these flags are set.
        if(GameOptions.paused)
            if(game.soundSetting)
                game.addMenuItem(8, 5);
            else
                game.addMenuItem(9, 5);
        if(GameOptions.tutorialDone)
            if(game.musicSetting)
                game.addMenuItem(10, 6);
            else
                game.addMenuItem(11, 6);
        game.addMenuItem(12, 7);
        SoundPlayer.getById(0).play(20);
    }
    void freeImages()
    {
        try
        {
            // While loading is set, paint draws nothing.
            loading = true;
            state = 0;
            clawLogo = null;
            publisherLogo = null;
            portalImage = null;
            // The splash images are released and collection is requested before the reload, which
            // only fetches images that are still null.
            System.gc();
	        background = loadImageOrKeep("/gfx/background01.png", background);
	        santaTitle = loadImageOrKeep("/gfx/titel_santa.png", santaTitle);
        }
        catch(Exception exception) { }
        loading = false;
        return;
    }

    void setText(String text)
    {
        // This is an identity comparison, so the text is rewrapped only for a different String
        // object, but the scroll always restarts.
        if(text != wrapText)
        {
            wrapText = text;
            lineCount = TextUtil.wrapText(wrapText, font, 110, textLayout, 0);
        }
        scrollOffset = -90;
    }

    void scroll(int pixels)
    {
        scrollOffset += pixels;
        // At 14 pixels per line, the page closes once the top line index passes the line count;
        // with 10 lines that happens when the offset reaches 154, since 154 / 14 = 11.
        if(scrollOffset / 14 > lineCount)
            state = 0;
    }

    void drawText(Graphics g)
    {
        // At the starting offset of -90, firstLine is -6 and y is 82. Lines with a negative index
        // are skipped but still advance y, so line 0 lands at 166 and the text begins just below
        // the visible area.
        int firstLine = scrollOffset / 14;
        int y = 76 - scrollOffset % 14;
        for(int line = firstLine; line < lineCount; line++)
        {
            if(line >= 0)
            {
                int start = textLayout[line * 2];
                int length = textLayout[line * 2 + 1] - start;
                // Center the line horizontally
                int x = 88 - font.measureText(wrapText, start, length) / 2;
                // 88 is half the 176-pixel screen width, and the 76 and 166 passed here match the
                // band the loop draws within.
                font.drawWrapped(g, wrapText, x, y, start, length, 76, 166);
            }
            y += 14;
            if(y >= 166)
                break;
        }

    }

    void selectCharacter()
    {
        // The last alphabet character confirms and the second-to-last deletes; any other character
        // is appended while the name is shorter than 8.
        if(cursor == alphabet.length() - 1)
        {
            // Confirming stores lastScore under the typed name and opens the score page.
            game.addScore(game.lastScore, typedName);
            setText(game.scoresText());
            state = 2;
        } else
        if(cursor == alphabet.length() - 2)
            deleteChar();
        else
        if(typedName.length() < 8)
            typedName = typedName + alphabet.charAt(cursor);
    }

    void deleteChar()
    {
        if(typedName.length() > 0)
            typedName = typedName.substring(0, typedName.length() - 1);
    }

    void updateFrame(int time)
    {
        // Animation frames advance only while the wheel is turning.
        if(spinOffset != 0)
            animator.advanceFrame(time);
        // spinOffset moves toward zero by spinSpeed per call, so a 30000 step takes five calls at
        // 6000 and two at 15000.
        if(spinOffset > 0)
        {
            spinOffset -= spinSpeed;
            if(spinOffset < 0)
                spinOffset = 0;
        } else
        if(spinOffset < 0)
        {
            spinOffset += spinSpeed;
            if(spinOffset > 0)
                spinOffset = 0;
        }
        // At rest, a held direction starts the next step. After a key press resets stepCount, the
        // first step runs at walking speed, and from the second step on the wheel turns at 15000
        // with the run frames.
        if(spinOffset == 0)
        {
            stepCount++;
            if(stepCount == 2)
            {
                spinSpeed = 15000;
                animator.setFrames(wheelRunFrames);
                animator.start(1);
            }
            if(direction == 1)
            {
                // The cursor moves first and the wheel starts one slot away, then turns back into
                // place.
                cursor--;
                if(cursor < 0)
                    cursor = alphabet.length() - 1;
                spinOffset = -30000;
            } else
            if(direction == 2)
            {
                cursor++;
                if(cursor >= alphabet.length())
                    cursor = 0;
                spinOffset = 30000;
            }
        }
    }

    void drawAlphabetWheel(Graphics g)
    {
        if(spinOffset > 0)
            drawSprite(g, walkRightImage, 88, 70, animator.currentFrame(), SpriteData.playerPoses);
        else if(spinOffset < 0)
            drawSprite(g, walkLeftImage, 88, 70, animator.currentFrame(), SpriteData.playerHitBoxes);
        else
            drawSprite(g, attackImage, 88, 70, 0, SpriteData.standBoxes);
        // Drawing starts four slots before the cursor; with spinOffset 0 the fifth slot, the
        // cursor, gets angle -150000 + 5 * 30000 = 0.
        int angle = -150000 + spinOffset;
        int index = cursor - 4;
        if(index < 0)
            index += alphabet.length();
        for(int slot = 0; slot < 9; slot++)
        {
            angle += 30000;
            // Wheel radius
            int x = (TextUtil.computeSin(angle) * 45 >> 16) - font.charWidth(alphabet.charAt(index)) / 2;
            // The y value is subtracted from 105, so positive values draw higher; x is already
            // shifted left by half the character's width.
            int y = TextUtil.fixedSin(angle) * 30 >> 16;
            if(index == cursor)
                font.drawChar(g, alphabet.charAt(index), 88 + x, 105 - y);
            else
                smallFont.drawChar(g, alphabet.charAt(index), 88 + x, 105 - y);
            index++;
            if(index >= alphabet.length())
                index = 0;
        }
        int width = font.measureText(typedName, 0, -1);
        // The typed name and prompt string 16 are centered on the 176-pixel width.
        font.drawString(g, typedName, (176 - width) / 2, 140);
        width = font.measureText(ResourceLoader.getString(16), 0, -1);
        font.drawString(g, ResourceLoader.getString(16), (176 - width) / 2, 20);
    }

    public void drawSprite(Graphics g, Image image, int x, int y, int frame, short[] poses) {
        // poses holds clip width and height at 0 and 1, the anchor at 2 and 3, then one x,y pair
        // per frame giving where that frame sits in the sheet; the clip keeps neighbouring frames
        // from showing.
        int drawX = x - poses[2];
        int drawY = y - poses[3];
        g.setClip(drawX, drawY, poses[0], poses[1]);
        g.drawImage(image,
        drawX - poses[4 + 2 * frame],
        drawY - poses[5 + 2 * frame],
        Graphics.LEFT | Graphics.TOP);
    }

    public void paint(Graphics g)
    {
        // Nothing is drawn while freeImages swaps images.
        if(loading)
        {
            return;
        }
        // The splash state paints a white screen instead of the background.
        if(state != -1)
            g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
        switch(state)
        {
        default:
            break;

        case -1:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 176, 208);
            // Logos change with time: the first under 2000 ms, then the publisher image, then the
            // portal image from 4000 ms if it loaded.
            if(splashTimer < 2000)
                g.drawImage(clawLogo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
            else if(splashTimer >= 4000 && portalImage != null)
                g.drawImage(portalImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
            else
                g.drawImage(publisherLogo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
            break;

        case 0:
            g.drawImage(santaTitle, 176 - santaTitle.getWidth(), 208 - santaTitle.getHeight(), Graphics.LEFT | Graphics.TOP);
            g.drawImage(titleLogo, 88, 13, Graphics.TOP | Graphics.HCENTER);
            game.paintMenu(g, 68, 80);
            break;

        case 1:
        case 2:
        case 3:
            g.drawImage(titleLogo, 88, 13, Graphics.TOP | Graphics.HCENTER);
            drawText(g);
            break;

        case 4:
            drawAlphabetWheel(g);
            break;
        }
    }

    public void update(int elapsedMs)
    {
        switch(state)
        {
        default:
            break;

        case -1:
            splashTimer += elapsedMs;
            // The splash ends at 6000 ms, or at 4000 ms when there is no portal image to show.
            if(splashTimer >= 6000 || splashTimer >= 4000 && portalImage == null)
                freeImages();
            break;

        case 0:
            break;

        case 1:
        case 2:
        case 3:
            // Text pages scroll one pixel per update, whatever the elapsed time.
            scroll(1);
            break;

        case 4:
            updateFrame(1);
            break;
        }
    }

    public void keyPressed(int keyCode, int action) {

    switch(state)
    {
    default:
        break;

    case -1:
        // Each key press skips to the next splash phase, and in the last phase it ends the splash.
        if(splashTimer < 2000)
            splashTimer = 2000;
        else if(splashTimer < 4000)
            splashTimer = 4000;
        else
        freeImages();
        break;

    case 0:
    	switch (action) {
    	// Actions 0 and 1 move the menu selection; 4, 5 and 6 activate the selected item.
    	case 0:
    		game.moveSelection(-1);
    		break;
    	case 1:
    		game.moveSelection(1);
    		break;
    	case 4:
    	case 5:
    	case 6:
        	switch(game.getSelectedValue())
            {
            default:
                break;
            case 0:
                game.nextState = 1;
                break;
            case 1:
                setText(ResourceLoader.getString(19));
                state = 1;
                break;
            case 2:
                setText(game.scoresText());
                state = 2;
                break;
            case 3:
                setText(ResourceLoader.getString(20));
                state = 3;
                break;
            case 4:
                // The audio toggle also updates SoundPlayer and starts or stops track 0 at once.
                game.audioSetting = !game.audioSetting;
                SoundPlayer.soundEnabled = game.audioSetting;
                if(game.audioSetting)
                {
                    game.setMenuLabel(4, 6);
                    SoundPlayer.getById(0).play(20);
                } else
                {
                    game.setMenuLabel(4, 7);
                    SoundPlayer.stopCurrent();
                }
                break;

            case 5:
                game.soundSetting = !game.soundSetting;
                // Each toggle copies the new value into a static flag and swaps the item's label.
                GameOptions.soundOn = game.soundSetting;
                if(game.soundSetting)
                    game.setMenuLabel(5, 8);
                else
                    game.setMenuLabel(5, 9);
                break;

            case 6:
                game.musicSetting = !game.musicSetting;
                GameOptions.musicOn = game.musicSetting;
                if(game.musicSetting)
                    game.setMenuLabel(6, 10);
                else
                    game.setMenuLabel(6, 11);
                break;

            case 7:
                game.nextState = 3;
                break;
            }
    		break;
    	}
        break;

    case 1:
    case 2:
    case 3:
        // Actions 1 and 0 scroll 8 px. Any other key returns to the menu.
        if(action == 1)
            scroll(8);
        else
        if(action == 0)
            scroll(-8);
        else
            state = 0;
        break;

    case 4:
        switch (action) {

    	// Actions 2 and 3 set the direction and restart at walking speed; the wheel keeps stepping
    	// until keyReleased clears direction.
    	case 2:
            direction = 1;
            stepCount = 0;
            spinSpeed = 6000;
            animator.setFrames(wheelWalkFrames);
            animator.start(1);
    		break;
    	case 3:
            direction = 2;
            stepCount = 0;
            spinSpeed = 6000;
            animator.setFrames(wheelWalkFrames);
            animator.start(1);
    		break;
    	case 4:
    	case 5:
    		selectCharacter();
            break;
        case 6:
        	deleteChar();
    		break;
    	}
        break;
    }
    }

    public void keyReleased(int keyCode, int action)
    {
        // Any release stops the wheel after its current step, because updateFrame starts a new
        // step only while direction is set.
        direction = 0;
    }
}
