/*
 * The contract GameConfig takes on beside its Canvas base (the pieces also call it GameListener and
 * CanvasHandler).
 */
interface FrameBounds {
}
