/*
 * Sizes the text drawing reads: the room, in pixels, an inline "^NN" icon mark takes in a line.
 */
final class Offsets {

    private Offsets() {
    }

    static final int pageOffsetA = 20;
}
