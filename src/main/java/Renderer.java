/**
 * Projects up to eight road rows ahead of the camera and draws the ground, lane markings, models
 * and actors for each of them. reset allocates fixed tables: nine row entries (eight rows plus a
 * far-edge entry), a ring of 90 segments with their cells, and 100 command slots. projectRows must
 * run first. It fills per-row world positions, directions, screen positions, widths and scales,
 * and also clears the actor counts. renderRow, drawCells and drawObjects take a row counted from
 * the far end, so 7 - row picks the array entry. renderRow draws the ground, records the clip and
 * sets minXs/maxXs, and drawCells and drawObjects read those afterwards. The static flipped and
 * lastKey are shared by every instance.
 */
public final class Renderer {
    /**
     * Segment type per ring slot. projectRows passes over type 1, copies the row from the active
     * renderer for type 2, and records type 3 as the fork segment.
     */
    short[] types;
    /**
     * Per-segment turn, added to the running angle when projectRows steps onto that segment.
     */
    int[] deltas;
    boolean[] active;
    /**
     * Per-segment pitch base; projectRows subtracts cameraAngle from it to get the pitch of each
     * row.
     */
    int[] positions;
    /**
     * Per-segment side selector, mapped by tableValue into a row of GameConfig.sideTable.
     */
    int[] sides;
    /**
     * Command slots, all null after reset. Slot meanings as read here: 0 type, 1 model, 2 value, 4
     * speed, 5 x (also decoded as volume), 6 y, 7 hidden flag, 8 mirror flag.
     */
    public int[][] commands;
    /**
     * Ring segment index for each projected row; entries 0 to 7, nearest first.
     */
    public int[] indices;
    /**
     * World position of each row's near edge. Entry 8 holds the far edge of the last row, and
     * drawModel reads row + 1.
     */
    public int[] posX;
    public int[] posY;
    public int[] posZ;
    /**
     * Per-row step direction, derived from the angle and pitch or copied from the active renderer.
     */
    public int[] deltaX;
    public int[] deltaY;
    public int[] deltaZ;
    /**
     * Fixed-point projection factor, 256 times focalLength / depth, or 0 when the row is not
     * visible.
     */
    public int[] scales;
    /**
     * Clip rectangle as it stood when renderRow drew the row. drawObjects and drawCells clip to
     * clipBottoms.
     */
    public int[] clipBottoms;
    public int[] clipLefts;
    public int[] clipWidths;
    /**
     * Number of actors in objects for each row. projectRows resets every entry to 0.
     */
    short[] counts;
    /**
     * Up to 10 actors per row, drawn by drawObjects through event 6.
     */
    Actor[][] objects;
    /**
     * Absolute projection factor using a depth clamped only to nearPlaneDepth.
     */
    int[] sizes;
    /**
     * Road half-width bounds set by renderRow. drawModel uses minXs as the x base when mirrored
     * and maxXs otherwise.
     */
    int[] minXs;
    int[] maxXs;
    /**
     * Projected screen x, y and width of each row's near edge. A width of 0 means the row was not
     * projected.
     */
    int[] screenXs;
    int[] screenYs;
    int[] screenWidths;
    /**
     * Optional per-segment timers laid out as [countdown, reload, output, scale], advanced by
     * tickTimers.
     */
    int[][] timers = null;

    /**
     * Packed cell words: bits 28 to 31 give the kind, bit 16 hides the cell, bits 17 and 18 give
     * the mirror flags, and the low 16 bits give a model id (or, for kind 1, the low 12 bits give
     * a command slot).
     */
    public int[] cellData;
    short[] cellXs;
    short[] cellYs;
    /**
     * Row angle; rows whose absolute angle reaches maxVisibleAngle are not drawn.
     */
    int[] angles;
    /**
     * Horizontal shift added to lane markings and cell models; it is negated for mirrored cells.
     */
    int offset;
    /**
     * Per-segment flag bytes passed to drawSideStrips; bits 64 and 128 raise a side, and the low
     * bits select a slope.
     */
    byte[] shades;
    /**
     * Fill colours for the gap where a raised side crosses clipBottom. renderRow sets them and
     * drawSideStrips reads them on later calls.
     */
    private int leftEdgeColor;
    private int rightEdgeColor;
    int frontIndex;
    int backIndex;

    /**
     * Static state shared by all instances. drawModel resets it whenever a style part has
     * differing low style halves.
     */
    private static boolean flipped;
    private static int lastKey;

    public Renderer() {
        // Allocates every table so that the arrays exist before any other call.
        reset();
    }

    /**
     * Replaces every table with a fresh one, so all earlier rows, cells, timers and command slots
     * are lost. Each commands entry starts as null and must be filled before getSpeed, getVolume
     * or turnCoins use it.
     */
    public final void reset() {
        indices = new int[9]; posX = new int[9]; posY = new int[9]; posZ = new int[9]; angles = new int[9];
        deltaX = new int[9]; deltaY = new int[9]; deltaZ = new int[9]; scales = new int[9];
        clipBottoms = new int[9]; clipLefts = new int[9]; clipWidths = new int[9];
        counts = new short[9]; objects = new Actor[9][10]; screenXs = new int[9];
        screenYs = new int[9]; screenWidths = new int[9]; sizes = new int[9];
        minXs = new int[9]; maxXs = new int[9];
        types = new short[90]; deltas = new int[90]; positions = new int[90]; active = new boolean[90]; sides = new int[90];
        // Each cell table holds cellsPerSegment entries for every one of the 90 ring segments, so
        // segment s owns cells s * cellsPerSegment onward.
        shades = new byte[90]; timers = new int[90][]; cellData = new int[90 * GameConfig.cellsPerSegment]; cellXs = new short[90 * GameConfig.cellsPerSegment]; cellYs = new short[90 * GameConfig.cellsPerSegment]; commands = new int[100][];
        frontIndex = 0; backIndex = 0; offset = 0;
    }

    /**
     * A positive side s is mirrored to 3 - s, and zero or negative values are kept. The table
     * index is then side * 2 + column. For example, side 1 gives 2 and reads entries 4 and 5,
     * while side 0 reads entries 0 and 1. Column 0 is used as the side colour and column 1 as a
     * vertical offset.
     */
    private int tableValue(int index, int column) { int side = sides[index] > 0 ? 3 - sides[index] : sides[index]; return GameConfig.sideTable[(side << 1) + column]; }

    /** Marks every row of the ring active or inactive. */
    final void setActive(boolean on) {
        for (int i = 0; i < active.length; i++) { active[i] = on; }
    }

    /**
     * Reads slot 4 of the command; the slot must have been filled, because reset leaves it null.
     */
    final int getSpeed(int index) { return commands[index][4]; }

    /**
     * Slot 5 holds an encoded field, and GameConfig.decodeField turns it into the returned value.
     */
    final int getVolume(int index) { return GameConfig.decodeField(commands[index][5]); }

    /**
     * Writes only slots 0 to 2; position, hidden and mirror slots are left as they were.
     */
    final void setCommand(int index, int type, int model, int value) {
        commands[index][0] = type; commands[index][1] = model; commands[index][2] = value;
    }

    /**
     * Toggles command types between positive and negative 3 and 4. Enabling turns 3 and 4 into -3
     * and -4 with model 1 and defaultSlotValues[0]. Disabling turns -3 into 3 with model 2 and -4
     * into 4 with model 0, using defaultSlotValues[1] and [2]. The scan stops at the first null
     * slot, so later slots are never reached.
     */
    final void turnCoins(boolean enabled) {
        for (int index = 0; index < commands.length; index++) {
            if (commands[index] == null) { return; }
            switch (commands[index][0]) {
                case -4: if (!enabled) { setCommand(index, 4, 0, GameConfig.defaultSlotValues[2]); } break;
                case -3: if (!enabled) { setCommand(index, 3, 2, GameConfig.defaultSlotValues[1]); } break;
                case 3: if (enabled) { setCommand(index, -3, 1, GameConfig.defaultSlotValues[0]); } break;
                case 4: if (enabled) { setCommand(index, -4, 1, GameConfig.defaultSlotValues[0]); } break;
                default: break;
            }
        }
    }

    /**
     * Advances every non-null timer by elapsed. The output in slot 2 is computed from the current
     * countdown before the decrement, so it lags one tick.
     */
    public final void tickTimers(int elapsed) {
        for (int index = 0; index < timers.length; index++) {
            if (timers[index] != null) {
                int[] timer;
                // A negative countdown reloads from slot 1 and zeroes the output instead of
                // counting. For example, [-5, 100, x, s] becomes [100, 100, 0, s].
                if ((timer = timers[index])[0] < 0) { timer[0] = timer[1]; timer[2] = 0; }
                else {
                    int start = timer[0]; int end = timer[1];
                    // The short cast keeps only the low 16 bits of the proportion.
                    timer[2] = (short) GameConfig.scaledProportion(0, timer[3], end - start, end + 1, false);
                    timer[0] -= elapsed;
                }
            }
        }
    }

    /**
     * Walks eight segments of the ring from firstSegment and fills row entries 0 to 7 plus the
     * far-edge entry 8. The first parameter is not read. The angle accumulates deltas of each
     * segment entered, while the pitch is taken fresh from positions.
     */
    public final void projectRows(boolean unused, int firstSegment, int firstAngle, int originX, int originDepth, int originHeight) {
        int nextX = 0;
        int nextDepth = 0;
        int nextHeight = 0;
        // Depth relative to depthOrigin; it indexes hillHeightAt so hills follow the road as depth
        // advances.
        int relDepth = originDepth - GameConfig.depthOrigin;
        int segment = firstSegment;
        int angle = firstAngle;
        int pitch = positions[firstSegment] - GameConfig.cameraAngle;
        int x = originX;
        int depth = originDepth;
        // Height correction from the player's sub-column, in 8-bit fixed point with +128 rounding
        // before the shift.
        int heightOffset = GameConfig.player.subColumn * RenderUtil.fixedCos(pitch - RenderUtil.quarterTurn) + 128 >> 8;
        if (GameConfig.player.column != GameConfig.headRow) {
            // When the player is off headRow, a further offset with a fixed factor of 512 (<< 9)
            // is added, using the pitch of headRow.
            heightOffset += (RenderUtil.fixedCos(positions[GameConfig.headRow] - GameConfig.cameraAngle - RenderUtil.quarterTurn) << 9) + 128 >> 8;
        }
        int height = originHeight - heightOffset;
        int deltaDepth = 0;
        int row;
        // Every row gets counts cleared and indices set. Rows of type 1 keep all their other
        // entries from the previous call, and they change neither the angle nor the pitch.
        for (row = 0; row < 8; row++) {
            counts[row] = 0;
            indices[row] = segment;
            if (types[segment] == 1) {
                segment = GameConfig.nextIndex(segment);
            } else {
                if (types[segment] == 3) { GameConfig.forkSegment = segment; }
                int dx;
                int dz;
                if (types[segment] == 2) {
                    // copy the row from the active renderer
                    Renderer source = GameConfig.renderers[GameConfig.activeRenderer];
                    // A copied row takes its geometry from the active renderer. The running state
                    // is reset to match, so the rows after it continue from the copied position.
                    angle = source.angles[row];
                    dx = source.deltaX[row];
                    deltaDepth = source.deltaY[row];
                    dz = source.deltaZ[row];
                    x = source.posX[row];
                    depth = source.posY[row];
                    relDepth = depth - GameConfig.depthOrigin;
                    height = source.posZ[row] - GameConfig.hillHeightAt(relDepth);
                    posX[row] = source.posX[row]; posY[row] = source.posY[row]; posZ[row] = source.posZ[row];
                    deltaX[row] = source.deltaX[row]; deltaY[row] = source.deltaY[row]; deltaZ[row] = source.deltaZ[row];
                    angles[row] = source.angles[row];
                }
                else {
                    angles[row] = angle;
                    // dx is the sideways component from the angle, and deltaDepth and dz come from
                    // the pitch. The last row's dz is rescaled by lastRowScale / 512.
                    dx = -RenderUtil.fixedCos(angle - RenderUtil.quarterTurn);
                    deltaDepth = RenderUtil.fixedCos(pitch);
                    dz = RenderUtil.fixedCos(pitch - RenderUtil.quarterTurn);
                    if (row == 7) { dz = GameConfig.lastRowScale * dz / 512; }
                    // posZ is the height plus the hill height at the current relative depth.
                    posX[row] = x; posY[row] = depth; posZ[row] = height + GameConfig.hillHeightAt(relDepth);
                    deltaX[row] = dx; deltaY[row] = deltaDepth; deltaZ[row] = dz;
                }
                // The last row always ends at depth 4096, the same far depth used as the upper
                // bound of the fog ratios. Its posY has already been stored, so only its drawn
                // line start uses 4096.
                if (row == 7) { depth = 4096; relDepth = 4096; }
                int lineStartX = x - GameConfig.halfRoadWidth;
                int lineStartDepth = depth;
                int lineStartHeight = height + GameConfig.hillHeightAt(relDepth);
                // Advances the running position by one row step; nextX, nextDepth and nextHeight
                // are the far end of this row.
                x += GameConfig.doubled(dx, 8, 9);
                int step = GameConfig.doubled(deltaDepth, 8, 9);
                depth += step;
                height += GameConfig.doubled(dz, 8, 9);
                nextX = x - GameConfig.halfRoadWidth;
                nextDepth = depth;
                nextHeight = height + GameConfig.hillHeightAt(relDepth + step);
                screenWidths[row] = 0;
                scales[row] = 0;
                // The row is projected only if its far end reaches depth 200; otherwise
                // screenWidths stays 0 and renderRow skips it.
                if (nextDepth >= 200) {
                    // clip the segment start against the near plane
                    if (lineStartDepth < 200) {
                        // Near-plane clip: the start point is slid along the segment toward the
                        // next point by the fraction (200 - lineStartDepth) / (nextDepth -
                        // lineStartDepth), so the depth becomes exactly 200. For example, start
                        // depth 100 and next depth 300 move the start halfway. The divisor cannot
                        // be zero because nextDepth >= 200 > lineStartDepth here.
                        lineStartX = (nextX - lineStartX) * (200 - lineStartDepth) / (nextDepth - lineStartDepth) + lineStartX;
                        lineStartHeight = (nextHeight - lineStartHeight) * (200 - lineStartDepth) / (nextDepth - lineStartDepth) + lineStartHeight;
                        lineStartDepth = 200;
                    }
                    // Fixed-point projection with 8 fraction bits. For example, if focalLength
                    // were 256 and the depth 512, projection would be 128, so a world offset of
                    // 100 maps to (100 * 128 + 128) >> 8 = 50 pixels.
                    int projection = (GameConfig.focalLength << 8) / lineStartDepth;
                    int screenY = GameConfig.projectionCenterY - (lineStartHeight * projection + 128 >> 8);
                    int screenX = GameConfig.projectionCenterX + (lineStartX * projection + 128 >> 8);
                    int width = (GameConfig.halfRoadWidth << 1) * projection + 128 >> 8;
                    // Narrow rows are widened to 50 and kept centred by shifting left by half the
                    // difference. For example, width 30 gives screenX += (30 - 50) >> 1 = -10.
                    // Widths above 1400 are capped and shifted right by half the excess plus a
                    // wideScale share of it.
                    if (width < 50) {
                        screenX += width - 50 >> 1;
                        width = 50;
                    } else if (width > 1400) {
                        int excess = width - 1400;
                        screenX += (excess >> 1) + excess * GameConfig.wideScale / (GameConfig.halfRoadWidth << 1);
                        width = 1400;
                    }
                    screenXs[row] = screenX; screenYs[row] = screenY; screenWidths[row] = width;
                }
                if (nextDepth >= 200) {
                    // Subtracting one step recovers this row's start depth before clipping; for
                    // the last row this gives 4096.
                    int nearDepth = depth - GameConfig.doubled(deltaDepth, 8, 9);
                    if (nearDepth < GameConfig.nearPlaneDepth) { nearDepth = GameConfig.nearPlaneDepth; }
                    // sizes uses the depth clamped only to nearPlaneDepth. scales uses the depth
                    // clamped to at least 200 as well, so the two can differ for rows closer than
                    // 200.
                    sizes[row] = Math.abs((GameConfig.focalLength << 8) / nearDepth);
                    if (nearDepth < 200) { nearDepth = 200; }
                    scales[row] = (GameConfig.focalLength << 8) / nearDepth;
                }
                // Steps to the next segment; its own deltas and positions then set the angle and
                // pitch for the following row.
                segment = GameConfig.nextIndex(segment);
                relDepth += step;
                angle += deltas[segment];
                pitch = positions[segment] - GameConfig.cameraAngle;
            }
        }
        // After the loop row is 8, so entry 8 holds the far edge of the last row. drawModel and
        // renderRow read row + 1, which needs this entry. It is filled only when the road is still
        // going away from the camera (deltaDepth > 0).
        screenWidths[row] = 0;
        scales[row] = 0;
        if (nextDepth >= 200 && deltaDepth > 0) {
            // The far edge is projected unclipped at nextDepth, and only narrow widths are clamped
            // here.
            int projection = (GameConfig.focalLength << 8) / nextDepth;
            int screenY = GameConfig.projectionCenterY - (nextHeight * projection + 128 >> 8);
            int screenX = GameConfig.projectionCenterX + (nextX * projection + 128 >> 8);
            int width = (GameConfig.halfRoadWidth << 1) * projection + 128 >> 8;
            posX[row] = x;
            // posY of entry 8 is fixed at 4096 to match the last row's forced depth.
            posY[row] = 4096;
            posZ[row] = height + GameConfig.hillHeightAt(4096);
            if (width < 50) {
                screenX += width - 50 >> 1;
                width = 50;
            }
            screenXs[row] = screenX;
            screenYs[row] = screenY;
            screenWidths[row] = width;
            scales[row] = projection;
        }
    }

    /**
     * Dispatches event 6 to each of the counts[row] actors of the row, clipped to the bottom that
     * renderRow recorded. The first parameter is not read. Nothing is drawn unless actors were
     * counted after projectRows cleared counts.
     */
    final void drawObjects(boolean unused, int row) {
        row = 7 - row;
        GameConfig.setClip(0, 0, RenderUtil.screenWidth, clipBottoms[row]);
        Actor[] list = objects[row];
        short count = counts[row];
        for (int i = 0; i < count; i++) {
            list[i].dispatchEvent(6);
        }
    }

    /**
     * Draws the lane markings and the cell models of one row; the row is counted from the far end.
     * Type-1 rows return before any clip change. Rows past maxVisibleAngle return after setClip,
     * which leaves the clip at the row's bottom.
     */
    final void drawCells(boolean unused, int row) {
        row = 7 - row;
        if (types[indices[row]] == 1) { return; }
        GameConfig.setClip(0, 0, RenderUtil.screenWidth, clipBottoms[row]);
        if (Math.abs(angles[row]) >= GameConfig.maxVisibleAngle) { return; }
        int index = indices[row];
        int depth = posY[row];
        // Fog ratio on a 0 to 256 scale. For example, with fogStartDepth 2048 and depth 3072, the
        // ratio is 1024 * 256 / 2048 = 128, which is half fogged.
        int distanceRatio = (depth > GameConfig.fogStartDepth) ? (depth - GameConfig.fogStartDepth << 8) / (4096 - GameConfig.fogStartDepth) : 0;
        // Lane markings are drawn only on ring segment 0, and only when the row's near edge is
        // beyond depth 200.
        if (index == 0 && depth > 200) {
            // lane markings on the first segment
            int lineColor = 16777215;
            if (distanceRatio > 0) {
                lineColor = GameConfig.blendColor(GameConfig.fogColor, lineColor, distanceRatio);
            }
            // The markings span halfLanes lanes each side of posX. For example, with laneCount 4
            // and halfRoadWidth 400, laneWidth is 200, so the edges sit 400 left and right of
            // posX, plus offset.
            int halfLanes = GameConfig.laneCount >> 1;
            int laneWidth = (GameConfig.halfRoadWidth << 1) / GameConfig.laneCount;
            int leftX = posX[row] + halfLanes * -laneWidth + offset;
            int rightX = posX[row] + halfLanes * laneWidth + offset;
            // The divisor is replaced by 1 when posY is 0 so the projection cannot divide by zero.
            int denom = posY[row] == 0 ? 1 : posY[row];
            int proj = (GameConfig.focalLength << 8) / denom;
            int leftScreenX = GameConfig.projectionCenterX + (leftX * proj + 128 >> 8);
            int rightScreenX = GameConfig.projectionCenterX + (rightX * proj + 128 >> 8);
            int frontY = GameConfig.projectionCenterY - (posZ[row] * proj + 128 >> 8);

            // The far end of the marking lies 200 depth units further along the row direction:
            // (deltaY * 200 + 128) >> 8 in 8-bit fixed point.
            int totalDepth = (deltaY[row] * 200 + 128 >> 8) + posY[row];
            if (totalDepth == 0) { totalDepth = 1; }
            int depthProj = (GameConfig.focalLength << 8) / totalDepth;
            int leftDepthX = GameConfig.projectionCenterX + (leftX * depthProj + 128 >> 8);
            int rightDepthX = GameConfig.projectionCenterX + (rightX * depthProj + 128 >> 8);
            int depthY = GameConfig.projectionCenterY - (posZ[row] * depthProj + 128 >> 8);

            RenderUtil.graphics.setColor(lineColor);
            // The marking quad is drawn as two triangles that share the left-front to right-far
            // diagonal.
            GameConfig.drawTriangle(leftScreenX, frontY, leftDepthX, depthY, rightDepthX, depthY);
            GameConfig.drawTriangle(leftScreenX, frontY, rightDepthX, depthY, rightScreenX, frontY);
        }

        for (int offsetIndex = 0; offsetIndex < GameConfig.cellsPerSegment; offsetIndex++) {
            int cell = index * GameConfig.cellsPerSegment + offsetIndex;
            int entry = cellData[cell];
            int kind = entry >> 28 & 0xf;
            short cellX = cellXs[cell];
            short cellY = cellYs[cell];
            // Zero words and words with bit 16 set are skipped.
            if (entry != 0 && (entry >> 16 & 1) != 1) {
                if (kind == 3) {
                    int mirror = entry >> 17 & 3;
                    // Kind 3 draws the model in the low 16 bits at the cell position; mirrored
                    // cells take the horizontal offset negated.
                    drawModel(entry & 0xffff, row, cellX + (mirror != 0 ? -offset : offset), cellY, 0, mirror);
                } else if (GameConfig.drawSpecialCells && (entry >> 28 & 0xf) == 12 && indices[row] >= 0 && indices[row] <= 0) {
                    int model = entry & 0xffff;
                    int mirror = entry >> 17 & 3;
                    drawModel(model, row, cellX + (mirror != 0 ? -offset : offset), cellY, 0, mirror);
                } else if (kind == 1) {
                    // Kind 1 draws the model named by a command slot, at that slot's x and y. Slot
                    // 7 nonzero hides it, and a nonzero slot 8 mirrors it.
                    int[] command = commands[entry & 0xfff];
                    int commandX = command[5];
                    int commandY = command[6];
                    int hidden = command[7];
                    int model = command[1];
                    int mirror = command[8] == 0 ? 0 : 1;
                    if (hidden == 0) {
                        try {
                            if (GameConfig.animEnabled && (model == 2 || model == 0 || model == 1)) {
                                // With animation on, models 0, 1 and 2 are pinned at y 64, and
                                // that value is written back into slot 6 of the command.
                                command[6] = 64;
                                drawModel(model, row, commandX + offset, 64, 0, mirror);
                            } else {
                                drawModel(model, row, commandX + offset, commandY, 0, mirror);
                            }
                        } catch (Exception exception) { }
                    }
                }
            }
        }
        // Restores the full-screen clip for callers after the cells.
        GameConfig.setClip(0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight);
    }

    /**
     * Draws model id between row and row + 1, so row + 1 must hold projected data; row 7 relies on
     * entry 8. Each part's opcode in slot 0 is handled as follows: 0 sets the RGB colour, 5 sets
     * the style, 2 is a triangle, 1 is a rectangle, 3 is a line and 8 is a sprite; 7, 9, 10 and 11
     * are passed over. Flags bit 1 mirrors x and bit 2 flips sprites.
     */
    private void drawModel(int id, int row, int x, int y, int z, int flags) {
        int clipX = -1;
        int color = 0;
        GameConfig.loadModel(id);
        boolean mirrorX = (flags & 1) != 0;
        boolean mirrorY = (flags & 2) != 0;
        // Each vertex weight w, from 0 to 512, blends the near edge (row) with the far edge (row +
        // 1). For example, w = 256 gives far >> 1 plus near >> 1, the midpoint.
        int nearX = posX[row]; int nearDepth = posY[row]; int nearHeight = posZ[row];
        int farX = posX[row + 1]; int farDepth = posY[row + 1]; int farHeight = posZ[row + 1];
        int partCount = GameConfig.modelPartCounts[id];
        short styleLow = 0;
        short styleHigh = 0;
        short altStyleLow = 0;
        short altStyleHigh = 0;
        for (int part = 0; part < partCount; part++) {
            short[] primitive = GameConfig.modelParts[id][part];
            if (primitive[0] == 0) {
                // Colour parts pack slots 1, 2 and 3 as the red, green and blue bytes; later parts
                // use the most recent one.
                color = primitive[3] + (primitive[2] << 8) + (primitive[1] << 16);
            } else if (primitive[0] == 5) {
                // Style parts set the low and high halves used by textured triangles and sprites.
                styleHigh = primitive[2];
                styleLow = primitive[1];
                altStyleLow = primitive[3];
                altStyleHigh = primitive[4];
                if (styleLow != altStyleLow) {
                    lastKey = -1;
                    flipped = false;
                }
            } else if (primitive[0] != 10 && primitive[0] != 11 && primitive[0] != 9 && primitive[0] != 7) {
                if (primitive[0] == 2) {
                    // triangle
                    short w0 = primitive[3]; short w1 = primitive[6]; short w2 = primitive[9];
                    int r0 = 512 - w0; int r1 = 512 - w1; int r2 = 512 - w2;
                    int depth0 = (farDepth * w0 >> 9) + (nearDepth * r0 >> 9);
                    int depth1 = (farDepth * w1 >> 9) + (nearDepth * r1 >> 9);
                    int depth2 = (farDepth * w2 >> 9) + (nearDepth * r2 >> 9);
                    int maxDepth = depth0 > depth1 ? depth0 : depth1;
                    maxDepth = maxDepth > depth2 ? maxDepth : depth2;
                    // A triangle is dropped only when all three of its vertices are in front of
                    // nearPlaneDepth.
                    if (maxDepth >= GameConfig.nearPlaneDepth) {
                        // The x base comes from the road half-width bound set by renderRow;
                        // mirroring also negates the model's x offsets.
                        int baseX = mirrorX ? minXs[row] : maxXs[row];
                        int edgeX = baseX;
                        int px0 = primitive[2] + x; int px1 = primitive[5] + x; int px2 = primitive[8] + x;
                        int py0 = primitive[4] + y; int py1 = primitive[7] + y; int py2 = primitive[10] + y;
                        int sx0;
                        int sx1;
                        int sx2;
                        if (mirrorX) {
                            sx0 = baseX + (-px0 + ((farX * w0 >> 9) + (nearX * r0 >> 9)));
                            sx1 = baseX + (-px1 + ((farX * w1 >> 9) + (nearX * r1 >> 9)));
                            sx2 = baseX + (-px2 + ((farX * w2 >> 9) + (nearX * r2 >> 9)));
                        } else {
                            sx0 = baseX + (px0 + ((farX * w0 >> 9) + (nearX * r0 >> 9)));
                            sx1 = baseX + (px1 + ((farX * w1 >> 9) + (nearX * r1 >> 9)));
                            sx2 = baseX + (px2 + ((farX * w2 >> 9) + (nearX * r2 >> 9)));
                        }
                        int sy0 = py0 + ((farHeight * w0 >> 9) + (nearHeight * r0 >> 9));
                        int sy1 = py1 + ((farHeight * w1 >> 9) + (nearHeight * r1 >> 9));
                        int sy2 = py2 + ((farHeight * w2 >> 9) + (nearHeight * r2 >> 9));
                        // A part whose flag low nibble is 0 is filled with the current colour,
                        // fogged by the farthest of its three depths.
                        if ((primitive[1] & 0xf) == 0) {
                            GameConfig.drawClippedPolygon(sx0, depth0, sy0, sx1, depth1, sy1, sx2, depth2, sy2, edgeX, clipX,
                                    GameConfig.applyFog(Math.max(depth0, Math.max(depth1, depth2)), color, GameConfig.fogColor),
                                    primitive[1], flags);
                        } else {
                            // Flag bits 1 or 8 set clipX from the third vertex offset with the
                            // first vertex's weights. Otherwise that x is added to edgeX, and both
                            // values are handed to drawClippedPolygon.
                            if ((primitive[1] & 9) != 0) {
                                clipX = py2 + ((farHeight * w0 >> 9) + (nearHeight * r0 >> 9));
                            } else {
                                edgeX += px2 + ((farX * w0 >> 9) + (nearX * r0 >> 9));
                            }
                            if ((primitive[1] & 4) != 0) {
                                GameConfig.drawClippedPolygon(sx0, depth0, sy0, sx1, depth1, sy1, sx2, depth2, sy2, edgeX, clipX, color, primitive[1], flags);
                            } else if ((primitive[1] & 8) != 0) {
                                GameConfig.drawClippedPolygon(sx0, depth0, sy0, sx1, depth1, sy1, sx2, depth2, sy2, edgeX, clipX, color, primitive[1], flags);
                            } else {
                                // The style word holds the sheet in bits 0 to 15, the palette in
                                // bits 16 to 23 and the frame in bits 24 to 31. When the alternate
                                // style names the same sheet and frame, a repacked word is drawn,
                                // and its exceptions are swallowed.
                                int style = styleLow | styleHigh << 16;
                                int altStyle = altStyleLow | altStyleHigh << 16;
                                int sheet = style & 0xffff;
                                int altSheet = altStyleLow & 0xffff;
                                int frame = style >>> 24;
                                int altFrame = altStyle >>> 24;
                                byte palette = (byte) (style >> 16);
                                if (sheet == altSheet && frame == altFrame) {
                                    int packed = sheet | palette << 16 | frame << 24;
                                    try {
                                        GameConfig.drawClippedPolygon(sx0, depth0, sy0, sx1, depth1, sy1, sx2, depth2, sy2, edgeX, clipX, packed, primitive[1], flags);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    GameConfig.drawClippedPolygon(sx0, depth0, sy0, sx1, depth1, sy1, sx2, depth2, sy2, edgeX, clipX, style, primitive[1], flags);
                                }
                            }
                        }
                    }
                } else if (primitive[0] == 1) {
                    // axis-aligned rectangle
                    if (GameConfig.drawLines) {
                        short w0 = primitive[3]; short w1 = primitive[6];
                        int r0 = 512 - w0; int r1 = 512 - w1;
                        int depth0 = (farDepth * w0 >> 9) + (nearDepth * r0 >> 9);
                        int depth1 = (farDepth * w1 >> 9) + (nearDepth * r1 >> 9);
                        // Rectangles are tested against nearPlaneDepth only at their first corner.
                        // depth1 is used as a divisor, so a part whose depth1 is 0 is skipped.
                        if (depth0 >= GameConfig.nearPlaneDepth && depth1 != 0) {
                            int baseX = mirrorX ? minXs[row] : maxXs[row];
                            int px0 = primitive[2] + x; int px1 = primitive[5] + x;
                            int py0 = primitive[4] + y; int py1 = primitive[7] + y;
                            int sx0;
                            int sx1;
                            if (mirrorX) {
                                sx0 = baseX + (-px0 + ((farX * w0 >> 9) + (nearX * r0 >> 9)));
                                sx1 = baseX + (-px1 + ((farX * w1 >> 9) + (nearX * r1 >> 9)));
                            } else {
                                sx0 = baseX + (px0 + ((farX * w0 >> 9) + (nearX * r0 >> 9)));
                                sx1 = baseX + (px1 + ((farX * w1 >> 9) + (nearX * r1 >> 9)));
                            }
                            int sy0 = py0 + ((farHeight * w0 >> 9) + (nearHeight * r0 >> 9));
                            int sy1 = py1 + ((farHeight * w1 >> 9) + (nearHeight * r1 >> 9));
                            // Corners are projected by plain integer division, with no rounding,
                            // unlike the row projection.
                            int srcX1 = GameConfig.projectionCenterX + sx0 * GameConfig.focalLength / depth0;
                            int srcX2 = GameConfig.projectionCenterX + sx1 * GameConfig.focalLength / depth1;
                            int srcY1 = GameConfig.projectionCenterY - sy0 * GameConfig.focalLength / depth0;
                            int srcY2 = GameConfig.projectionCenterY - sy1 * GameConfig.focalLength / depth1;
                            // Zero-size projections are skipped, and the corners are sorted so the
                            // fill gets a non-negative width and height.
                            if (srcX1 != srcX2 || srcY1 != srcY2) {
                                if (srcX1 > srcX2) {
                                    int swap = srcX1;
                                    srcX1 = srcX2;
                                    srcX2 = swap;
                                }
                                if (srcY1 > srcY2) {
                                    int swap = srcY1;
                                    srcY1 = srcY2;
                                    srcY2 = swap;
                                }
                                // Fog is chosen by the first corner's depth. lineCount counts
                                // drawn rectangles and lines when countLines is on.
                                int out = GameConfig.applyFog(depth0, color, GameConfig.fogColor);
                                if (GameConfig.countLines) GameConfig.lineCount++;
                                RenderUtil.graphics.setColor(out);
                                GameConfig.fillClippedRect(srcX1, srcY1, srcX2 - srcX1, srcY2 - srcY1);
                            }
                        }
                    }
                } else if (primitive[0] == 3) {
                    // line, clipped against the near plane
                    if (GameConfig.drawLines) {
                        short w0 = primitive[3]; short w1 = primitive[6];
                        int r0 = 512 - w0; int r1 = 512 - w1;
                        int depth0 = (farDepth * w0 >> 9) + (nearDepth * r0 >> 9);
                        int depth1 = (farDepth * w1 >> 9) + (nearDepth * r1 >> 9);
                        // A line is kept when either end is past nearPlaneDepth. The nearer end is
                        // then moved onto the plane by linear interpolation. The divisor is
                        // non-zero because exactly one end lies in front of the plane.
                        if (depth0 >= GameConfig.nearPlaneDepth || depth1 >= GameConfig.nearPlaneDepth) {
                            int baseX = mirrorX ? minXs[row] : maxXs[row];
                            int px0 = primitive[2] + x; int px1 = primitive[5] + x;
                            int py0 = primitive[4] + y; int py1 = primitive[7] + y;
                            int sy0 = py0 + ((farHeight * w0 >> 9) + (nearHeight * r0 >> 9));
                            int sy1 = py1 + ((farHeight * w1 >> 9) + (nearHeight * r1 >> 9));
                            int sx0;
                            int sx1;
                            if (mirrorX) {
                                sx0 = baseX + (-px0 + ((farX * w0 >> 9) + (nearX * r0 >> 9)));
                                sx1 = baseX + (-px1 + ((farX * w1 >> 9) + (nearX * r1 >> 9)));
                            } else {
                                sx0 = baseX + (px0 + ((farX * w0 >> 9) + (nearX * r0 >> 9)));
                                sx1 = baseX + (px1 + ((farX * w1 >> 9) + (nearX * r1 >> 9)));
                            }
                            // The near end is slid toward the far end until it sits on the plane.
                            // For example, with depth0 50, depth1 250 and nearPlaneDepth 100, end
                            // 0 moves (250 - 100) / 200 = 3/4 of the way from end 1, reaching
                            // depth 100.
                            if (depth0 < GameConfig.nearPlaneDepth) {
                                sx0 = sx1 - (sx1 - sx0) * (depth1 - GameConfig.nearPlaneDepth) / (depth1 - depth0);
                                sy0 = sy1 - (sy1 - sy0) * (depth1 - GameConfig.nearPlaneDepth) / (depth1 - depth0);
                                depth0 = GameConfig.nearPlaneDepth;
                            } else if (depth1 < GameConfig.nearPlaneDepth) {
                                sx1 = sx0 - (sx0 - sx1) * (depth0 - GameConfig.nearPlaneDepth) / (depth0 - depth1);
                                sy1 = sy0 - (sy0 - sy1) * (depth0 - GameConfig.nearPlaneDepth) / (depth0 - depth1);
                                depth1 = GameConfig.nearPlaneDepth;
                            }
                            int srcX1 = GameConfig.projectionCenterX + sx0 * GameConfig.focalLength / depth0;
                            int srcX2 = GameConfig.projectionCenterX + sx1 * GameConfig.focalLength / depth1;
                            int srcY1 = GameConfig.projectionCenterY - sy0 * GameConfig.focalLength / depth0;
                            int srcY2 = GameConfig.projectionCenterY - sy1 * GameConfig.focalLength / depth1;
                            if (srcX1 != srcX2 || srcY1 != srcY2) {
                                int out = GameConfig.applyFog(depth0, color, GameConfig.fogColor);
                                if (GameConfig.countLines) GameConfig.lineCount++;
                                RenderUtil.graphics.setColor(out);
                                RenderUtil.drawLine(RenderUtil.graphics, srcX1, srcY1, srcX2, srcY2, true);
                            }
                        }
                    }
                } else if (primitive[0] == 8) {
                    // scaled sprite
                    boolean anchorY = (primitive[9] & 1) != 0;
                    if (GameConfig.drawSprites) {
                        short w0 = primitive[3]; short w1 = primitive[6];
                        int r0 = 512 - w0; int r1 = 512 - w1;
                        int depth0 = (farDepth * w0 >> 9) + (nearDepth * r0 >> 9);
                        int depth1 = (farDepth * w1 >> 9) + (nearDepth * r1 >> 9);
                        if (depth0 >= GameConfig.nearPlaneDepth && depth1 != 0) {
                            int baseX = mirrorX ? minXs[row] : maxXs[row];
                            int px0 = primitive[2] + x; int px1 = primitive[5] + x;
                            int py0 = primitive[4] + (anchorY ? 0 : y);
                            int py1 = primitive[7] + (anchorY ? 0 : y);
                            int sx0;
                            int sx1;
                            if (mirrorX) {
                                sx0 = baseX + (-px0 + ((farX * w0 >> 9) + (nearX * r0 >> 9)));
                                sx1 = baseX + (-px1 + ((farX * w1 >> 9) + (nearX * r1 >> 9)));
                            } else {
                                sx0 = baseX + (px0 + ((farX * w0 >> 9) + (nearX * r0 >> 9)));
                                sx1 = baseX + (px1 + ((farX * w1 >> 9) + (nearX * r1 >> 9)));
                            }
                            int sy0 = py0 + ((farHeight * w0 >> 9) + (nearHeight * r0 >> 9));
                            int sy1 = py1 + ((farHeight * w1 >> 9) + (nearHeight * r1 >> 9));
                            int drawX1 = GameConfig.projectionCenterX + sx0 * GameConfig.focalLength / depth0;
                            int drawX2 = GameConfig.projectionCenterX + sx1 * GameConfig.focalLength / depth1;
                            int drawY1 = GameConfig.projectionCenterY - sy0 * GameConfig.focalLength / depth0;
                            int drawY2 = GameConfig.projectionCenterY - sy1 * GameConfig.focalLength / depth1;
                            if (drawX1 != drawX2 || drawY1 != drawY2) {
                                if (drawX1 > drawX2) {
                                    int swap = drawX1; drawX1 = drawX2; drawX2 = swap;
                                }
                                if (drawY1 > drawY2) {
                                    int swap = drawY1; drawY1 = drawY2; drawY2 = swap;
                                }
                                int style = styleLow | styleHigh << 16;
                                int sheet = style & 0xffff;
                                int frame = style >>> 24;
                                byte palette = (byte) (style >> 16);
                                int flip = mirrorY ? 1 : 0;
                                int offsetX = 0;
                                int offsetY = 0;
                                int frameWidth;
                                int frameHeight;
                                // With at least one frame rectangle, the first gives the frame
                                // size. When there are exactly two, the second's position relative
                                // to the first gives the draw offset.
                                int rects = GameConfig.sprites[sheet].rectCount(frame);
                                if (rects > 0) {
                                    GameConfig.sprites[sheet].getRect(frame, 0, GameConfig.frameRect, 0);
                                    int rectX = GameConfig.frameRect[0];
                                    int rectY = GameConfig.frameRect[1];
                                    frameWidth = GameConfig.frameRect[2];
                                    frameHeight = GameConfig.frameRect[3];
                                    if (rects == 2) {
                                        GameConfig.sprites[sheet].getRect(frame, 1, GameConfig.frameRect, 0);
                                        offsetX = GameConfig.frameRect[0] - rectX;
                                        offsetY = GameConfig.frameRect[1] - rectY;
                                    } else {
                                        offsetX = 0;
                                        offsetY = 0;
                                    }
                                } else {
                                    frameWidth = GameConfig.sprites[sheet].frameWidth(frame);
                                    frameHeight = GameConfig.sprites[sheet].frameHeight(frame);
                                }
                                // Zero frame sizes become 1 so that the percentage scales below
                                // never divide by zero.
                                if (frameWidth == 0) { frameWidth = 1; }
                                if (frameHeight == 0) { frameHeight = 1; }
                                // Scales are percentages of the frame size. For example, a
                                // projected width of 64 over a 32-pixel frame gives 200.
                                int scaleWidth = (drawX2 - drawX1) * 100 / frameWidth;
                                int scaleHeight = (drawY2 - drawY1) * 100 / frameHeight;
                                int shiftX = offsetX * scaleWidth / 100;
                                int shiftY = offsetY * scaleHeight / 100;
                                if (GameConfig.countSprites) GameConfig.spriteCount++;
                                GameConfig.sprites[sheet].setPalette(palette);
                                try {
                                    // With animation on, only sheet 2 is drawn; other sheets are
                                    // scaled but skipped. Draw exceptions are swallowed.
                                    if (GameConfig.animEnabled) {
                                        if (sheet == 2) {
                                            GameConfig.sprites[sheet].drawScaled(RenderUtil.graphics, frame, drawX1 + shiftX, drawY1 + shiftY, flip, scaleWidth, scaleHeight, true, true);
                                        }
                                    } else {
                                        GameConfig.sprites[sheet].drawScaled(RenderUtil.graphics, frame, drawX1 + shiftX, drawY1 + shiftY, flip, scaleWidth, scaleHeight, true, true);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the side strips to the left and right of the road between two screen rows. Bits 64 and
     * 128 of each flag byte raise the left or right side, and the low 6 bits, doubled, give a
     * slope index. When the raised edge crosses clipBottom, leftEdgeColor and rightEdgeColor fill the
     * gap.
     */
    private void drawSideStrips(int id, int x1, int x2, int w1, int w2, int y1, int y2, int minX, int maxX, int color1, int color2, int flags1, int flags2) {
        boolean raisedLeft1 = (flags1 & 64) != 0;
        boolean raisedRight1 = (flags1 & 128) != 0;
        boolean raisedLeft2 = (flags2 & 64) != 0;
        boolean raisedRight2 = (flags2 & 128) != 0;
        int slope1 = (flags1 & 63) << 1;
        int slope2 = (flags2 & 63) << 1;
        // innerLeft is the rightmost of the two left road edges plus 2, limited to maxX, so the
        // strip reaches just under the road.
        int innerLeft = Math.min(Math.max(x1, x2) + 2, maxX);
        int sideOffset = tableValue(id, 1);
        // Both rows are shifted by column 1 of the side table. y is the near (lower) screen row
        // and yB the far one, so y - yB is the strip height.
        int y = y1 + sideOffset;
        int yB = y2 + sideOffset;
        if (minX < innerLeft) {
            RenderUtil.graphics.setColor(color1);
            if (!raisedLeft1 && !raisedLeft2) {
                GameConfig.fillClippedRect(minX, yB, innerLeft - minX, y - yB);
            } else if (slope1 != 0 && x1 > minX) {
                // The raised side's top is the near row raised by slope * (width + 2), in 8-bit
                // fixed point with rounding.
                int top = y - (RenderUtil.slope(slope1) * (x1 - minX + 2) + 128 >> 8);
                // The edge-colour triangle is drawn only when the raised side crosses clipBottom
                // from below.
                if (y >= GameConfig.clipBottom && top < GameConfig.clipBottom) {
                    RenderUtil.graphics.setColor(leftEdgeColor);
                    GameConfig.drawTriangle(minX, top, minX, y, x1, y);
                }
                RenderUtil.graphics.setColor(color1);
                GameConfig.drawTriangle(minX, top, x1, y, x2, yB);
                // With both rows raised, the extra triangle is added only when the far side's top
                // rises above the near one.
                if (slope2 != 0) {
                    int top2 = yB - (RenderUtil.slope(slope2) * (x2 - minX + 2) + 128 >> 8);
                    if (top2 < top) {
                        GameConfig.drawTriangle(minX, top, x2, yB, minX, top2);
                    }
                } else if (yB < top) {
                    GameConfig.drawTriangle(minX, yB, minX, top, x2, yB);
                }
            } else {
                GameConfig.fillClippedRect(minX, yB, innerLeft - minX, y - yB);
                if (slope2 != 0) {
                    GameConfig.drawTriangle(minX, yB - (RenderUtil.slope(slope2) * (x2 - minX + 2) + 128 >> 8), minX, yB, x2, yB);
                }
            }
        }
        // The right road edges are each row's left edge plus its width.
        int rightX1 = x1 + w1;
        int rightX2 = x2 + w2;
        // innerRight mirrors innerLeft: the leftmost right edge minus 2, no less than minX.
        int innerRight = Math.max(Math.min(rightX1, rightX2) - 2, minX);
        int rightSideOffset = tableValue(id, 1);
        int rightY = y1 + rightSideOffset;
        int rightYB = y2 + rightSideOffset;
        if (maxX > innerRight) {
            RenderUtil.graphics.setColor(color2);
            if (!raisedRight1 && !raisedRight2) {
                GameConfig.fillClippedRect(innerRight, rightYB, maxX - innerRight, rightY - rightYB);
                // The right-side branches finish the method, either by returning or by falling off
                // the end.
                return;
            }
            if (slope1 != 0 && rightX1 < maxX) {
                int top = rightY - (RenderUtil.slope(slope1) * (maxX - rightX1 + 2) + 128 >> 8);
                RenderUtil.graphics.setColor(color2);
                if (rightY >= GameConfig.clipBottom && top < GameConfig.clipBottom) {
                    RenderUtil.graphics.setColor(rightEdgeColor);
                    GameConfig.drawTriangle(rightX1, rightY, maxX, rightY, maxX, top);
                    RenderUtil.graphics.setColor(color2);
                }
                GameConfig.drawTriangle(rightX1, rightY, maxX, top, rightX2, rightYB);
                if (slope2 != 0) {
                    if (maxX > rightX2) {
                        int top2 = rightYB - (RenderUtil.slope(slope2) * (maxX - rightX2 + 2) + 128 >> 8);
                        if (top2 < top) {
                            GameConfig.drawTriangle(rightX2, rightYB, maxX, top, maxX, top2);
                        }
                        return;
                    }
                } else if (rightYB < top) {
                    GameConfig.drawTriangle(rightX2, rightYB, maxX, top, maxX, rightYB);
                }
            } else {
                GameConfig.fillClippedRect(innerRight, rightYB, maxX - innerRight, rightY - rightYB);
                if (slope2 != 0 && maxX > rightX2) {
                    GameConfig.drawTriangle(maxX, rightYB - (RenderUtil.slope(slope2) * (maxX - rightX2 + 2) + 128 >> 8), rightX2, rightYB, maxX, rightYB);
                    return;
                }
            }
        }
    }

    /**
     * Draws the ground for one row, counted from the far end, between its edge and the next
     * entry's edge. It also stores the clip and the half-width bounds that drawCells and drawModel
     * read. The first parameter is not read. It does nothing unless both this entry and the next
     * have a nonzero screen width.
     */
    final void renderRow(boolean unused, int row, boolean visible, boolean flat) {
        int leftColor = 0; int rightColor = 0;
        int bottom = GameConfig.clipBottom;
        int left = GameConfig.clipLeft;
        int width = GameConfig.clipWidth;
        int right = left + width;
        byte shade = 0; byte nextShade = 0;
        boolean hasShades = shades != null;
        // Array entries run nearest first, so the caller's row 0 is the farthest entry, 7.
        int arrayRow = 7 - row;
        if (screenWidths[arrayRow] != 0 && screenWidths[arrayRow + 1] != 0) {
            if (Math.abs(angles[arrayRow]) >= GameConfig.maxVisibleAngle) { return; }
            int index = indices[arrayRow];
            // The shade of the next segment wraps around columnCount.
            if (hasShades) { shade = shades[index]; nextShade = shades[(index + 1) % GameConfig.columnCount]; }
            // The current GameConfig clip is saved for this row before any drawing, so the later
            // model and actor passes clip the same way.
            clipBottoms[arrayRow] = bottom; clipLefts[arrayRow] = left; clipWidths[arrayRow] = width;
            int x1 = screenXs[arrayRow]; int y1 = screenYs[arrayRow]; int h1 = screenWidths[arrayRow];
            int x2 = screenXs[arrayRow + 1]; int y2 = screenYs[arrayRow + 1]; int h2 = screenWidths[arrayRow + 1];
            minXs[arrayRow] = -GameConfig.halfRoadWidth;
            maxXs[arrayRow] = GameConfig.halfRoadWidth;
            // Drawing happens only when the near edge is at or below clipTop and the far edge is
            // at or above clipBottom; the far edge is then clamped to clipTop.
            if (y1 >= GameConfig.clipTop && y2 <= GameConfig.clipBottom) {
                int depth = posY[arrayRow];
                // Same 0 to 256 fog ratio as drawCells, used to blend the side colour toward
                // fogColor.
                int fog = depth > GameConfig.fogStartDepth ? (depth - GameConfig.fogStartDepth << 8) / (4096 - GameConfig.fogStartDepth) : 0;
                if (y2 < GameConfig.clipTop) { y2 = GameConfig.clipTop; }
                if (clipWidths[arrayRow] > 0) {
                    int sideColor = tableValue(index, 0);
                    leftColor = rightColor = GameConfig.blendColor(GameConfig.fogColor, sideColor, fog);
                    if (visible) {
                        // In the flat path, view mode 0 draws strips for negative rows and fills a
                        // fixed ground colour below row 0. Other modes draw full-width strips.
                        if (flat) {
                            if (GameConfig.viewMode == 0) {
                                if (row < 0) {
                                    drawSideStrips(index, GameConfig.clipWidth / 2, GameConfig.clipWidth / 2, 0, 0, y1, y2, 0, GameConfig.clipWidth, leftColor, rightColor, shade, nextShade);
                                } else if (row == 0) {
                                    RenderUtil.graphics.setColor(-13197765);
                                    GameConfig.fillClippedRect(0, y2, RenderUtil.screenWidth, RenderUtil.screenHeight);
                                }
                            } else {
                                drawSideStrips(index, GameConfig.clipWidth / 2, GameConfig.clipWidth / 2, 0, 0, y1, y2, 0, GameConfig.clipWidth, leftColor, rightColor, shade, nextShade);
                            }
                        } else if (GameConfig.viewMode != 0 && !GameConfig.skipSides) {
                            drawSideStrips(index, x1, x2, h1, h2, y1, y2, left, right, leftColor, rightColor, shade, nextShade);
                        } else if (row < 0) {
                            drawSideStrips(index, x1, x2, h1, h2, y1 + 2, GameConfig.groundY > 0 ? GameConfig.groundY : y2, left, right, leftColor, leftColor, shade, nextShade);
                        } else if (row == 0) {
                            RenderUtil.graphics.setColor(-13197765);
                            GameConfig.fillClippedRect(0, GameConfig.groundY > 0 ? GameConfig.groundY : y2, RenderUtil.screenWidth, RenderUtil.screenHeight - GameConfig.groundY);
                        }
                    }
                }
            }
            // Edge colours for drawSideStrips's gap fills are updated only when this row reaches
            // clipBottom. Without shades they fall back to a fixed magenta.
            if (y1 >= GameConfig.clipBottom) {
                if (hasShades && shades[index] != 0) {
                    leftEdgeColor = leftColor;
                    rightEdgeColor = rightColor;
                } else {
                    leftEdgeColor = 16711935;
                    rightEdgeColor = 16711935;
                }
            }
            // Entry 8 always takes the current left and width, even though this call drew into
            // entry arrayRow.
            clipLefts[8] = left;
            clipWidths[8] = width;
        }
    }
}
