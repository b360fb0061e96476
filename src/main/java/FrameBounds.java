/*
 * The contract GameConfig takes on beside its Canvas base.
 */
interface FrameBounds {

    /**
     * Gesture codes of the run's touch input (GameConfig.isGesture): swipes up, down, left and
     * right, and quick flicks up and down.
     */
    int screenBounds = 1;
    int altBounds = 2;
    int rowBounds = 3;
    int colBounds = 4;
    int flipMasks = 5;
    int flipFlags = 6;
}
