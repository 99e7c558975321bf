/**
 * Static tables shared by sprites. The int arrays list frame numbers for Animation.setFrames. The
 * short arrays are box tables whose first four values Sprite's collision code reads as width,
 * height and the offsets from x,y to the left and top edges.
 */
interface SpriteData{

    public static int[] singleFrame = {
        0
    };
    public static int[] castFrames = {
        0, 1, 2
    };
    /**
     * In most box tables the later pairs step along x by the box width, here 0, 30, 60 up to 210;
     * in the pickup tables the second pair steps by 20 from 40 to 140.
     */
    public static short playerHitBoxes[] = {
        30, 37, 15, 35, 0, 0, 30, 0, 60, 0, 90, 0, 120, 0, 150, 0, 180, 0, 
        210, 0
    };
    public static short playerPoses[] = {
        29, 36, 15, 34, 0, 0, 29, 0, 58, 0, 87, 0, 116, 0, 145, 0, 174, 0, 
        203, 0
    };
    public static short smallIconA[] = {
        20, 20, 10, 18, 0, 0, 20, 0
    };
    public static short smallIconB[] = {
        20, 20, 10, 18, 0, 0, 20, 0
    };
    public static short pickupA[] = {
        20, 20, 10, 18, 0, 0, 40, 0
    };
    public static short pickupB[] = {
        20, 20, 10, 18, 0, 0, 60, 0
    };
    public static short pickupC[] = {
        20, 20, 10, 18, 0, 0, 80, 0
    };
    public static short pickupD[] = {
        20, 20, 10, 18, 0, 0, 100, 0
    };
    public static short pickupE[] = {
        20, 20, 10, 18, 0, 0, 120, 0
    };
    public static short pickupF[] = {
        20, 20, 10, 18, 0, 0, 140, 0
    };
    public static short itemHitBoxes[] = {
        32, 35, 16, 33, 0, 0, 32, 0, 64, 0
    };
    public static short standBoxes[] = {
        25, 36, 12, 34, 0, 0, 25, 0, 50, 0
    };
    public static short stunBoxes[] = {
        36, 41, 18, 39, 0, 0, 36, 0, 72, 0, 108, 0
    };
    public static short spellBoxes[] = {
        12, 40, 6, 40, 0, 0, 12, 0, 24, 0, 36, 0
    };
    public static short effectBoxes[] = {
        40, 40, 20, 28, 0, 0, 40, 0, 80, 0
    };
    public static int walkLeftFrames[] = {
        0, 1, 2, 3, 4, 5, 6, 7
    };
    public static int walkRightFrames[] = {
        0, 1, 2, 3, 4, 5, 6, 7
    };
    /**
     * The run lists take every other entry of the eight-frame walk lists.
     */
    public static int runLeftFrames[] = {
        0, 2, 4, 6
    };
    public static int runRightFrames[] = {
        0, 2, 4, 6
    };
    public static int stunFrames[] = {
        0, 1, 2, 3
    };

}
