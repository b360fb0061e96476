/*
 * The animation player: plays one animation of a sprite sheet at (x, y), stepping its frames by
 * their durations, and draws the current frame on the global graphics.
 */
public class Animator {

    /** The sheet the animations come from. */
    public RenderBase frames;
    public int x;
    public int y;
    /** The animation playing, -1 for none. */
    public int animation = -1;
    /** The index of the current frame within the animation. */
    public int frame;
    /** The palette the frames are drawn with. */
    public int drawPalette;
    public int loopMode;

    private int loops;
    private int elapsed;
    private boolean finished = true;

    Animator(RenderBase frames, int x, int y) {
        this.frames = frames;
        this.x = x;
        this.y = y;
    }

    void setImage(RenderBase frames) {
        this.frames = frames;
    }

    /** Starts animation anim (-1 none), played loops times, or for ever when loops is -1. */
    void setAnimation(int anim, int loops) {
        animation = anim;
        this.loops = loops;
        rewind();
    }

    void rewind() {
        frame = 0;
        elapsed = 0;
        finished = animation < 0;
    }

    boolean isFinished() {
        return finished;
    }

    int currentFrameId() {
        return frames.frameId(animation, frame);
    }

    /** Advances by ms; a counted animation stops on its last frame and is then finished. */
    void update(int ms) {
        if (finished || frames == null) {
            return;
        }
        elapsed += ms;
        int duration;
        while (!finished && elapsed >= (duration = Math.max(1, frames.frameDuration(animation, frame)) * 1000 / GameConfig.frameRate)) {
            elapsed -= duration;
            if (++frame >= frames.frameCount(animation)) {
                if (loops > 0 && --loops == 0) {
                    frame--;
                    finished = true;
                } else {
                    frame = 0;
                }
            }
        }
    }

    void draw() {
        if (animation < 0 || frames == null) {
            return;
        }
        int palette = frames.getPalette();
        frames.setPalette(drawPalette);
        frames.drawFrameTransformed(RenderUtil.graphics, animation, frame, x, y, 0);
        frames.setPalette(palette);
    }
}
