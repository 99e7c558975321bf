/**
 * Frame sequence with a position and a velocity.
 */
public class Animation{

    public Animation(){
        lastFrame = -1;
        x = 0;
        y = 0;
    }

    /**
     * Flag 4 plays backwards, 1 loops, 2 (with 1) ping-pongs, and 0x20 freezes. setFrames must
     * come first, since frameCount is read here.
     */
    public void start(int flags){
        if((flags & 4) != 0){
            startIndex = frameCount - 1;
            endIndex = 0;
            direction = -1;
        } else {
            startIndex = 0;
            endIndex = frameCount - 1;
            direction = 1;
        }
        playFlags = flags;
        frameIndex = startIndex;
    }

    public void setFrames(int[] framesIn){
        frames = framesIn;
        frameCount = framesIn.length;
    }

    /**
     * Steps exactly one frame per call, whatever time is.
     */
    public void advanceFrame(int time){
        if((playFlags & 0x20) != 0)
            return ;
        if(direction == 0)
            return;
        frameIndex += direction;
        if(frameIndex != endIndex + direction)
            return;
        if((playFlags & 1) != 0){
            if((playFlags & 2) != 0){
                // Ping-pong restarts at the new start, so end frames show twice:
                // 0,1,2,2,1,0,0,1...
                direction = -direction;
                if(direction > 0){
                    startIndex = 0;
                    endIndex = frameCount - 1;
                } else {
                    startIndex = frameCount - 1;
                    endIndex = 0;
                }
            }
            frameIndex = startIndex;
        } else {
            // Without looping, the animation holds the end frame and isFinished becomes true.
            direction = 0;
            frameIndex = endIndex;
        }
    }

    public int currentFrame(){
        return frames[frameIndex];
    }

    public boolean isFinished(){
        return direction == 0;
    }

    /**
     * One velocity step per call. time is not used.
     */
    public void move(int time){
        x += velocityX;
        y += velocityY;
    }

    public void update(int time){
        move(time);
        advanceFrame(time);
    }

    public int[] frames;
    public int frameCount;
    public int frameIndex;
    int startIndex;
    int endIndex;
    int direction;
    int playFlags;
    int lastFrame;
    public int x;
    public int y;
    public int velocityX;
    public int velocityY;
}
