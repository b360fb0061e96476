/*
 * A road segment template: rows that spawnObjects appends to a ring renderer. GameConfig
 * .loadTemplates builds each from a table of pack /R with one row per ring row: {type, yaw change,
 * pitch, side, shade}, then for each of the cellsPerSegment cells {kind, model, x, y, object
 * type, value}. A cell of kind 0 is empty, kind 3 a model; kind 1 is an object (coin, pickup or
 * obstacle), which gets its own command when the row is written; object type -1 is a spawn point
 * whose type chooseSpawnType rolls then.
 */
final class SpriteBank {

    /** Index in GameConfig.segmentTemplates. */
    int templateIndex;
    /** Keys compared by pickEntry so the same segment does not come twice in a row. */
    int groupKey;
    int variantKey;
    /** Rows the template adds. */
    int rowsAdded;
    private final int[][] rows;

    SpriteBank(int[][] rows, int index, int keyA, int keyB) {
        this.rows = rows;
        templateIndex = index;
        groupKey = keyA;
        variantKey = keyB;
        rowsAdded = rows.length;
    }

    /**
     * Writes the rows at r.frontIndex onward, wrapping at the ring length. Each object takes the
     * next of r's commands (backIndex, wrapping), as {type, model, value, 0, 0, x, y, 0 (live),
     * 0 (not mirrored)}.
     */
    void applyTo(Renderer r) {
        int count = GameConfig.cellsPerSegment;
        for (int i = 0; i < rowsAdded; i++) {
            int[] row = rows[i];
            int at = r.frontIndex;
            r.types[at] = (short) row[0];
            r.deltas[at] = row[1];
            r.positions[at] = row[2];
            r.sides[at] = row[3];
            r.shades[at] = (byte) row[4];
            r.timers[at] = null;
            for (int k = 0; k < count; k++) {
                int offset = 5 + k * 6;
                int cell = at * count + k;
                int kind = row[offset];
                int entry = kind == 0 ? 0 : kind << 28 | row[offset + 1];
                if (kind == 1) {
                    int type = row[offset + 4];
                    if (type == -1) {
                        GameConfig.tokenSpawnCounter++;
                        type = GameConfig.chooseSpawnType();
                    }
                    r.commands[r.backIndex] =
                            new int[] {type, row[offset + 1], row[offset + 5], 0, 0, row[offset + 2], row[offset + 3], 0, 0};
                    entry = 1 << 28 | r.backIndex;
                    if (++r.backIndex >= r.commands.length) {
                        r.backIndex = 0;
                    }
                }
                r.cellData[cell] = entry;
                r.cellXs[cell] = (short) row[offset + 2];
                r.cellYs[cell] = (short) row[offset + 3];
            }
            if (++r.frontIndex >= GameConfig.columnCount) {
                r.frontIndex = 0;
            }
        }
        GameConfig.lastTemplateIndex = templateIndex;
    }
}
