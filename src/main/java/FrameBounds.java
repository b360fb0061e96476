/*
 * The contract GameConfig takes on beside its Canvas base.
 */
interface FrameBounds {

    /**
     * Gesture codes of the run's touch input (GameConfig.isGesture): swipes up, down, left and
     * right, and quick flicks up and down.
     */
    int swipeUp = 1;
    int swipeDown = 2;
    int swipeLeft = 3;
    int swipeRight = 4;
    int flickUp = 5;
    int flickDown = 6;
}
