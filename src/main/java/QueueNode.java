/*
 * One entry of a linked message queue: a type, an int payload with a read position, and the link
 * to the entry after it. GameConfig keeps the queue as a head/tail pair (goalPopupQueue) of goal-done
 * popups, shown one at a time on screen 27.
 */
final class QueueNode {

    int type;
    int[] data;
    int readPos;
    QueueNode next;

    /** Links node after this one. */
    void append(QueueNode node) {
        next = node;
    }

    /** Adds to size[0] the number of payload ints node holds from position from on. */
    void measure(QueueNode node, int from, int[] size) {
        size[0] += node.data.length - from;
    }
}
