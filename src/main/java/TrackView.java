/*
 * A view the run hands its current track to at start, when tuning row 42 names one.
 */
final class TrackView {

    void setTrack(Renderer r) {
    }
}
