/*
 * A game object built on Animation that adds a type, a hit box table, per-type movement and
 * collision tests. update replaces Animation.update, so the velocities are not applied. Type 0
 * falls using a 16.16 fixed-point position and a small timed state machine, type 1 rises 3 pixels
 * per update, and every type advances its frame.
 */
import javax.microedition.lcdui.Image;

class Sprite extends Animation implements SpriteData{

    Sprite(int type){
        init(type, null, null);
    }

    /**
     * Every type but 1 gets hitsLeft 1. Frames default to 0,1,2.
     */
    void init(int type, Image img, short[] boxes){
        spriteType = type;
        if(spriteType != 1)
            hitsLeft = 1;
        setFrames(defaultFrames);
        image = img;
        hitBox = boxes;
    }

    /**
     * hitBox holds width, height, and the offsets from x,y back to the left and top edges.
     * Example: 30, 37, 15, 35 at x 100, y 200 spans x 85..115 and y 165..202. A right or bottom
     * edge equal to the other box's left or top counts as touching.
     */
    boolean collidesWith(Sprite other){
        int x0 = x - hitBox[2];
        int x1 = x0 + hitBox[0];
        int y0 = y - hitBox[3];
        int y1 = y0 + hitBox[1];
        int ox0 = other.x - other.hitBox[2];
        int ox1 = ox0 + other.hitBox[0];
        int oy0 = other.y - other.hitBox[3];
        int oy1 = oy0 + other.hitBox[1];
        return x1 >= ox0 && x0 < ox1 && y1 >= oy0 && y0 < oy1;
    }

    /**
     * Tests against any Animation using the given box table. padding moves only the left and top
     * edges inward, since the right edge works out to x - hitBox[2] + hitBox[0] whatever the
     * padding.
     */
    boolean collidesWithAt(Animation sa, short[] boxes, int padding){
        int x0 = x - hitBox[2] + padding;
        int x1 = (x0 + hitBox[0]) - padding;
        int y0 = y - hitBox[3] + padding;
        int y1 = (y0 + hitBox[1]) - padding;
        int ox0 = sa.x - boxes[2] + padding;
        int ox1 = (ox0 + boxes[0]) - padding;
        int oy0 = sa.y - boxes[3] + padding;
        int oy1 = (oy0 + boxes[1]) - padding;
        return x1 >= ox0 && x0 < ox1 && y1 >= oy0 && y0 < oy1;
    }

    public void update(int time){
        switch(spriteType){
        default:
            break;
        case 0:
            switch(state){
            case 0:
                // fallSpeed 1024 per millisecond is 1/64 of a pixel, so y grows by one every 64
                // ms.
                subPosition += fallSpeed * time;
                y = subPosition >> 16;
                advanceFrame(time);
                return;
            case 1:
                stateTimer += time;
                if(stateTimer > 2000){
                    state = 2;
                    // Subtracting 2000 keeps any overshoot in the timer as it carries into state
                    // 2.
                    stateTimer -= 2000;
                }
                advanceFrame(time);
                return;
            case 2:
                stateTimer += time;
                advanceFrame(time);
                return;
            default:
                advanceFrame(time);
                return;
            }
        case 1:
            y -= 3;
            break;
        }
        advanceFrame(time);
    }

    Sprite previousSprite;
    Sprite nextSprite;
    int spriteType;
    int hitsLeft;
    int state;
    int stateTimer;
    int subPosition;
    static int defaultFrames[] = {0, 1, 2};
    static int fallSpeed = 1024;
    int scoreValue;
    int pickupType;
    int hitFlag;
    int reserved;
    Image image;
    short[] hitBox;

}
