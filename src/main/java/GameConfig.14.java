/*
 * Projects world-space polygons onto the screen with fixed-point perspective, clipping them at a
 * near depth, and gathers 2D intersection and containment points for shapes. drawClippedPolygon
 * reads shared static camera state: focalLength is the projection scale, MAX_SLOTS is added to
 * every projected x, rowCount has every projected y subtracted from it, and currentColor is the
 * near-plane depth. The mode bits pick one of five paths: wall spans, floor spans, scaled image
 * rows, filled triangles or scaled image columns. Each path hands screen coordinates to RenderUtil
 * or a ScanlineRenderer from animSprites. The point helpers append to the parallel arrays queueA
 * and queueB at pointCount, and sortByKey reorders the two arrays together.
 */
import javax.microedition.lcdui.Graphics;

public final class GameConfig extends RenderUtil implements FrameBounds {

    static int selectedIndex;
    static boolean hasFocus;
    /**
     * Projection scale: a point at depth z lands x * focalLength / z columns from MAX_SLOTS and y
     * * focalLength / z rows above rowCount.
     */
    static int focalLength;
    static int animIndex;
    /**
     * Screen row that projected heights are measured from; larger y gives a smaller row, so
     * positive heights go up the screen.
     */
    static int rowCount;
    /**
     * Scaled row images indexed by [color][width step]; the mode 4 path picks the step from the
     * span width and caps it at 162, so each grid[color] needs at least 163 entries.
     */
    static GameImage[][] grid;
    /**
     * Scaled column images indexed by height step; the mode 8 path caps the step at 90, so at
     * least 91 entries are needed.
     */
    static GameImage[] buttons2;
    /**
     * Column offset added to every projected x.
     */
    static final int MAX_SLOTS;
    /**
     * Serves throughout as the near-plane depth: vertices with smaller z are clipped to it, and it
     * is used as a divisor when projecting clipped points, so it must be non-zero.
     */
    static int currentColor;
    private static int ambientLight;
    static boolean animStarted;
    /**
     * queueA holds x and queueB holds y of each collected point; the same index in both arrays
     * describes one point.
     */
    private static int[] queueA;
    private static int[] queueB;
    /**
     * Count of stored points; every add writes at this index and then increments it without a
     * bounds check, so both arrays need room for every point added.
     */
    private static int pointCount;
    static boolean bonusVisible;
    /**
     * Gate for the wall, floor, row and column paths; while it is false those modes return without
     * drawing.
     */
    static boolean endingReached;
    /**
     * Gate for the filled-triangle path (no mode bit set).
     */
    static boolean fadeOut;
    private static boolean netConnected;
    static boolean confirmed;
    static boolean flagB;
    /**
     * Incremented once per wall or floor drawn, only while flagB is set.
     */
    static int drawCount;
    /**
     * Incremented once per triangle drawn without near-plane splitting, only while confirmed is
     * set.
     */
    static int lastResult;
    /**
     * Indexed by the low 16 bits of a color value; the wall and floor paths pass the top 8 bits to
     * the renderer as a separate argument.
     */
    static ScanlineRenderer[] animSprites;

    static {
        selectedIndex = -1;
    }

    // Projects a polygon onto the screen, clipping it against the near plane (currentColor);
    // the bits of mode choose how it is drawn.
    static void drawClippedPolygon(int x1, int z1, int y1, int x2, int z2, int y2, int x3, int z3, int y3, int x4, int y4, int color, int mode, int options) {
        // Trivial reject: all three depths past 4096, or all at or before the near plane. For
        // example, with currentColor 64, depths 10, 40 and 64 draw nothing.
        if ((z1 > 4096 && z2 > 4096 && z3 > 4096) || (z1 <= currentColor && z2 <= currentColor && z3 <= currentColor)) {
            return;
        }
        // Wall path: x1 and x2 are the span's two ends. y1 and y4 are projected at z1, y2 at z2
        // and y3 at z3.
        if ((mode & 1) != 0) {
            if (GameConfig.endingReached) {
                if (z1 < currentColor) {
                    // Vertex 1 is clamped to the near plane without moving its x; only vertex 2
                    // gets interpolated.
                    z1 = currentColor;
                }
                if (z3 < currentColor) {
                    int n15 = x2 - x1;
                    int n16 = z2 - z1;
                    // Guards the division below against a zero depth difference.
                    if (n16 == 0 || z3 - z1 == 0) {
                        return;
                    }
                    int n17 = currentColor - z1;
                    // Fixed point with 8 fraction bits: the slope is scaled by 256, multiplied by
                    // the depth gap, then shifted back. For example, x1=0, z1=32, x2=100, z2=132
                    // and currentColor 64 give (25600/100)*32>>8 = 32, so x2 becomes 32.
                    x2 = x1 + ((n15 << 8) / n16 * n17 >> 8);
                    z2 = currentColor;
                    z3 = currentColor;
                }
                // If vertex 2 is still before the plane, the wall is dropped rather than clipped.
                if (z2 < currentColor) {
                    return;
                }
                // For example, with MAX_SLOTS 120, focalLength 128, x1 64 and z1 256, the column
                // is 120 + 8192/256 = 152.
                int n18 = MAX_SLOTS + x1 * focalLength / z1;
                int n19 = rowCount - y1 * focalLength / z1;
                int n20 = MAX_SLOTS + x2 * focalLength / z2;
                int n21 = rowCount - y2 * focalLength / z2;
                int n22 = rowCount - y3 * focalLength / z3;
                int n23 = rowCount - y4 * focalLength / z1;
                int n24;
                if (((n24 = options) & 1) != 0) {
                    n24 = 1;
                } else {
                    n24 = 0;
                }
                int n25;
                // Options bit 2 is forwarded as the last drawWallSpan argument.
                if (((n25 = options) & 2) != 0) {
                    n25 = 1;
                } else {
                    n25 = 0;
                }
                // Screen order decides which face is drawn. A span whose start lies right of its
                // end is drawn only when options bit 1 is set, after swapping ends and heights. A
                // left-to-right span is drawn only when that bit is clear. Equal columns pass
                // either way.
                if (n18 > n20) {
                    if (n24 == 0) {
                        return;
                    }
                    int n26 = n18;
                    n18 = n20;
                    n20 = n26;
                    n26 = n19;
                    n19 = n21;
                    n21 = n26;
                    n26 = n22;
                    n22 = n23;
                    n23 = n26;
                } else if (n18 < n20 && n24 != 0) {
                    return;
                }
                // Draws only when the span [n18, n20] reaches at least column 0 and starts before
                // column 240.
                if (n20 >= 0 && n18 < 240) {
                    int n27 = color;
                    if (GameConfig.flagB) {
                        GameConfig.drawCount++;
                    }
                    // With netConnected, the shade comes from computeBlendAmount at depth z1 -
                    // 512; otherwise it is 0.
                    if (GameConfig.netConnected) {
                        int n30 = 0 * 3;
                        GameConfig.animSprites[color & 65535].setShade(n30 + computeBlendAmount(z1 - 512));
                    } else {
                        GameConfig.animSprites[color & 65535].setShade(0 * 3 + 0);
                    }
                    // The unsigned shift passes the top byte of color, followed by the left and
                    // right columns and the four projected heights.
                    GameConfig.animSprites[color & 65535].drawWallSpan(RenderUtil.graphics, n27 >>> 24, n18, n20, n19, n21, n22, n23, n25 != 0 ? 1 : 0);
                }
            }
        } else if ((mode & 2) != 0) {
            if (GameConfig.endingReached) {
                if (z2 < currentColor) {
                    return;
                }
                if (z1 < currentColor) {
                    int n1 = x1 - x2;
                    int n2 = z2 - z1;
                    int n3 = y1 - y2;
                    int n4 = z2 - currentColor;
                    z1 = currentColor;
                    // x1 and y1 move by the same fraction n4/n2 measured from vertex 2. For
                    // example, x2=0, z2=200, x1=100, z1=0 and currentColor 50 give
                    // (25600/200)*150>>8 = 75.
                    x1 = x2 + ((n1 << 8) / n2 * n4 >> 8);
                    y1 = y2 + ((n3 << 8) / n2 * n4 >> 8);
                }
                int n5 = MAX_SLOTS + x2 * focalLength / z2;
                int n6 = rowCount - y2 * focalLength / z2;
                int n7 = MAX_SLOTS + x3 * focalLength / z3;
                int n8 = rowCount - y3 * focalLength / z3;
                int n9 = MAX_SLOTS + x1 * focalLength / z1;
                int n10 = rowCount - y1 * focalLength / z1;
                // x4 has no depth of its own and is projected at z1, on the same row as vertex 1.
                int n11 = MAX_SLOTS + x4 * focalLength / z1;
                int n12 = rowCount - y1 * focalLength / z1;
                int n13;
                if (((n13 = options) & 1) != 0) {
                    n13 = 1;
                } else {
                    n13 = 0;
                }
                // A reversed column order is drawn only when options bit 1 is set; otherwise the
                // floor is skipped.
                if (n7 > n5) {
                    if (n13 == 0) {
                        return;
                    }
                    int n14 = n7;
                    n7 = n5;
                    n5 = n14;
                    n14 = n8;
                    n6 = n8;
                    n6 = n14;
                    n14 = n9;
                    n9 = n11;
                    n11 = n14;
                    n10 = n12;
                }
                // Nothing is drawn unless row n10 lies below row n6 on screen.
                if (n10 <= n6) {
                    return;
                }
                int n31 = color;
                if (GameConfig.flagB) {
                    GameConfig.drawCount++;
                }
                int n32 = color >> 16 & 255;
                int n35 = 0 * 3 + 0;
                int n36 = color;
                // Set on every floor draw: true only when the sprite index (low 16 bits of color)
                // is 5, otherwise cleared.
                if ((color & 65535) == 5) {
                    GameConfig.animStarted = true;
                } else {
                    GameConfig.animStarted = false;
                }
                // Two shade amounts are passed, taken at depths z1 + 512 and z1.
                GameConfig.animSprites[n36 & 65535].drawFloorSpan(RenderUtil.graphics, n36 >>> 24, n6, n10, n7, n11, n9, n5, n35 + computeBlendAmount(z1 + 512), n35 + computeBlendAmount(z1));
            }
        } else if ((mode & 4) != 0) {
            if (GameConfig.endingReached) {
                if (z2 < currentColor) {
                    return;
                }
                if (z1 < currentColor) {
                    int n37 = x1 - x2;
                    int n38 = z2 - z1;
                    int n39 = y1 - y2;
                    int n40 = z2 - currentColor;
                    z1 = currentColor;
                    x1 = x2 + ((n37 << 8) / n38 * n40 >> 8);
                    y1 = y2 + ((n39 << 8) / n38 * n40 >> 8);
                }
                int n41 = MAX_SLOTS + x2 * focalLength / z2;
                int n42 = rowCount - y2 * focalLength / z2;
                int n43 = MAX_SLOTS + x3 * focalLength / z3;
                int n44 = rowCount - y3 * focalLength / z3;
                int n45 = MAX_SLOTS + x1 * focalLength / z1;
                int n46 = rowCount - y1 * focalLength / z1;
                int n47 = MAX_SLOTS + x4 * focalLength / z1;
                int n48 = rowCount - y1 * focalLength / z1;
                int n49;
                if (((n49 = options) & 1) != 0) {
                    n49 = 1;
                } else {
                    n49 = 0;
                }
                if (n43 > n41) {
                    if (n49 == 0) {

                        return;
                    }
                    int n50 = n43;
                    n43 = n41;
                    n41 = n50;
                    n50 = n44;
                    n42 = n44;
                    n42 = n50;
                    n50 = n45;
                    n45 = n47;
                    n47 = n50;
                    n46 = n48;
                }
                if (n46 <= n42) {
                    return;
                }
                int n51 = n41;
                int n52 = n45;
                int n53 = n47;
                int n54 = n43;
                int n55 = n46;
                int n56 = n42;
                int n57 = color;
                if (n55 > n56) {
                    int n58 = n53 - n54;
                    int n59 = n52 - n51;
                    int n60;
                    // n56 is first moved up two rows, so the loop starts two rows higher and
                    // covers two extra rows.
                    int n61 = (n60 = n55 - (n56 -= 2)) << 1;
                    int n62 = n58 << 1;
                    int n63 = n59 << 1;
                    // one image row per screen line, scaled to the span width
                    for (int i = 0; i < n60; ++i) {
                        if (n56 + i >= Bounds.screenHeight) {
                            break;
                        }
                        // The two edges are interpolated with rounding via (2*d*i + n60) /
                        // (2*n60). For example, d=10, n60=4 and i=1 give 24/8 = 3, the rounded
                        // value of 2.5.
                        int n64 = n54 + (n62 * i + n60) / n61;
                        int n65 = n51 + (n63 * i + n60) / n61;
                        int n66;
                        // Image step is (width + 2 - 50) >> 2. A width of 98 picks step 12, and
                        // widths below 48 go negative, so that row is skipped.
                        if ((n66 = n65 - n64 + 2 - 50 >> 2) < 0) {
                            continue;
                        }
                        if (n66 >= 163) {
                            n66 = 162;
                        }
                        // grid is indexed here by the whole color value, not its low bits. The
                        // left edge is moved so the image is centred on the span.
                        int n67 = n64 - (grid[n57][n66].image.getWidth() - (n65 - n64) >> 1);
                        GameImage gameImage = grid[n57][n66];
                        int n68 = n56 + i;
                        int n69 = n67;
                        GameImage gameImage2 = gameImage;
                        Graphics graphics = RenderUtil.graphics;
                        int n70 = n68;
                        int n71 = n69;
                        GameImage gameImage3 = gameImage2;
                        Graphics graphics2 = graphics;
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT, placing the image's top-left
                        // at (n71, n70).
                        RenderUtil.drawImage(graphics2, gameImage3, n71, n70, 20, true);
                    }
                }
            }
        } else {
            // No mode bit set: filled triangle, drawn in the raw color and only while fadeOut is
            // true.
            if ((mode & 8) == 0) {
                if (GameConfig.fadeOut) {
                    RenderUtil.graphics.setColor(color);
                    // When two vertices lie before the plane, both slide along their edges toward
                    // the remaining vertex to depth currentColor, leaving one smaller triangle.
                    if (z1 < currentColor && z2 < currentColor) {
                        int n72 = x1 - x3;
                        int n73 = x2 - x3;
                        int n74 = z1 - z3;
                        int n75 = z2 - z3;
                        int n76 = y1 - y3;
                        int n77 = y2 - y3;
                        int n78 = currentColor - z3;
                        x1 = x3 + ((n72 << 8) / n74 * n78 >> 8);
                        x2 = x3 + ((n73 << 8) / n75 * n78 >> 8);
                        y1 = y3 + ((n76 << 8) / n74 * n78 >> 8);
                        y2 = y3 + ((n77 << 8) / n75 * n78 >> 8);
                        z1 = currentColor;
                        z2 = currentColor;
                    } else if (z2 < currentColor && z3 < currentColor) {
                        int n86 = x2 - x1;
                        int n87 = x3 - x1;
                        int n88 = z2 - z1;
                        int n89 = z3 - z1;
                        int n93 = y2 - y1;
                        int n94 = y3 - y1;
                        int n95 = currentColor - z1;
                        x2 = x1 + ((n86 << 8) / n88 * n95 >> 8);
                        x3 = x1 + ((n87 << 8) / n89 * n95 >> 8);
                        y2 = y1 + ((n93 << 8) / n88 * n95 >> 8);
                        y3 = y1 + ((n94 << 8) / n89 * n95 >> 8);
                        z2 = currentColor;
                        z3 = currentColor;
                    } else if (z1 < currentColor && z3 < currentColor) {
                        int n99 = x1 - x2;
                        int n100 = x3 - x2;
                        int n101 = z1 - z2;
                        int n102 = z3 - z2;
                        int n106 = y1 - y2;
                        int n107 = y3 - y2;
                        int n108 = currentColor - z2;
                        x1 = x2 + ((n99 << 8) / n101 * n108 >> 8);
                        x3 = x2 + ((n100 << 8) / n102 * n108 >> 8);
                        y1 = y2 + ((n106 << 8) / n101 * n108 >> 8);
                        y3 = y2 + ((n107 << 8) / n102 * n108 >> 8);
                        z1 = currentColor;
                        z3 = currentColor;
                    } else {
                        // a single vertex behind the near plane: the visible part is drawn as two triangles
                        if (z1 < currentColor) {
                            int n113 = x2 - x1;
                            int n114 = x3 - x1;
                            int n115 = z2 - z1;
                            int n116 = z3 - z1;
                            int n117 = y2 - y1;
                            int n118 = y3 - y1;
                            int n119 = currentColor - z1;
                            int n120 = x1;
                            int n121 = y1;
                            // n122/n123 is where edge 1-2 meets the plane, and n120/n121 becomes
                            // the crossing on edge 1-3. The quad (crossing12, v2, v3, crossing13)
                            // is split into two triangles.
                            int n122 = x1 + ((n113 << 8) / n115 * n119 >> 8);
                            int n123 = y1 + ((n117 << 8) / n115 * n119 >> 8);
                            // Crossing points lie exactly at depth currentColor, so they are
                            // divided by it directly.
                            int n124 = MAX_SLOTS + n122 * focalLength / currentColor;
                            int n125 = rowCount - n123 * focalLength / currentColor;
                            int n126 = MAX_SLOTS + x2 * focalLength / z2;
                            int n127 = rowCount - y2 * focalLength / z2;
                            int n128 = MAX_SLOTS + x3 * focalLength / z3;
                            int n129 = rowCount - y3 * focalLength / z3;
                            drawTriangle(n124, n125, n126, n127, n128, n129);
                            n120 += (n114 << 8) / n116 * n119 >> 8;
                            n121 += (n118 << 8) / n116 * n119 >> 8;
                            drawTriangle(n124, n125, n128, n129, MAX_SLOTS + n120 * focalLength / currentColor, rowCount - n121 * focalLength / currentColor);
                            return;
                        }
                        if (z2 < currentColor) {
                            int n140 = x1 - x2;
                            int n141 = x3 - x2;
                            int n142 = z1 - z2;
                            int n143 = z3 - z2;
                            int n144 = y1 - y2;
                            int n145 = y3 - y2;
                            int n146 = currentColor - z2;
                            int n147 = x2;
                            int n148 = y2;
                            int n149 = x2 + ((n141 << 8) / n143 * n146 >> 8);
                            int n150 = y2 + ((n145 << 8) / n143 * n146 >> 8);
                            int n151 = MAX_SLOTS + x1 * focalLength / z1;
                            int n152 = rowCount - y1 * focalLength / z1;
                            int n153 = MAX_SLOTS + n149 * focalLength / currentColor;
                            int n154 = rowCount - n150 * focalLength / currentColor;
                            drawTriangle(n151, n152, n153, n154, MAX_SLOTS + x3 * focalLength / z3, rowCount - y3 * focalLength / z3);
                            n147 += (n140 << 8) / n142 * n146 >> 8;
                            n148 += (n144 << 8) / n142 * n146 >> 8;
                            drawTriangle(n151, n152, MAX_SLOTS + n147 * focalLength / currentColor, rowCount - n148 * focalLength / currentColor, n153, n154);
                            return;
                        }
                        if (z3 < currentColor) {
                            int n155 = x1 - x3;
                            int n156 = x2 - x3;
                            int n157 = z1 - z3;
                            int n158 = z2 - z3;
                            int n159 = y1 - y3;
                            int n160 = y2 - y3;
                            int n161 = currentColor - z3;
                            int n162 = x3;
                            int n163 = y3;
                            int n164 = x3 + ((n155 << 8) / n157 * n161 >> 8);
                            int n165 = y3 + ((n159 << 8) / n157 * n161 >> 8);
                            int n166 = MAX_SLOTS + x1 * focalLength / z1;
                            int n167 = rowCount - y1 * focalLength / z1;
                            int n168 = MAX_SLOTS + x2 * focalLength / z2;
                            int n169 = rowCount - y2 * focalLength / z2;
                            int n170 = MAX_SLOTS + n164 * focalLength / currentColor;
                            int n171 = rowCount - n165 * focalLength / currentColor;
                            drawTriangle(n166, n167, n168, n169, n170, n171);
                            n162 += (n156 << 8) / n158 * n161 >> 8;
                            n163 += (n160 << 8) / n158 * n161 >> 8;
                            drawTriangle(n170, n171, n168, n169, MAX_SLOTS + n162 * focalLength / currentColor, rowCount - n163 * focalLength / currentColor);
                            return;
                        }
                    }
                    // Reached when no vertex, or two vertices, were before the plane; all three
                    // now lie at or past it.
                    int n112 = MAX_SLOTS + x1 * focalLength / z1;
                    int n174 = rowCount - y1 * focalLength / z1;
                    int n175 = MAX_SLOTS + x2 * focalLength / z2;
                    int n176 = rowCount - y2 * focalLength / z2;
                    int n177 = MAX_SLOTS + x3 * focalLength / z3;
                    int n178 = rowCount - y3 * focalLength / z3;
                    if (GameConfig.confirmed) {
                        ++GameConfig.lastResult;
                    }
                    drawTriangle(n112, n174, n175, n176, n177, n178);
                }
                // Ends the triangle path whether or not fadeOut allowed drawing.
                return;
            }
            // Column-image path: it clips and culls the same way as the wall path, then draws one
            // scaled image per screen column.
            if (GameConfig.endingReached) {
                if (z1 < currentColor) {
                    z1 = currentColor;
                }
                if (z3 < currentColor) {
                    int n25 = x2 - x1;
                    int n26 = z2 - z1;
                    if (n26 == 0 || z3 - z1 == 0) {
                        return;
                    }
                    int n27 = currentColor - z1;
                    x2 = x1 + ((n25 << 8) / n26 * n27 >> 8);
                    z2 = currentColor;
                    z3 = currentColor;
                }
                if (z2 < currentColor) {
                    return;
                }
                int n28 = MAX_SLOTS + x1 * focalLength / z1;
                int n29 = rowCount - y1 * focalLength / z1;
                int n30 = MAX_SLOTS + x2 * focalLength / z2;
                int n31 = rowCount - y2 * focalLength / z2;
                int n32 = rowCount - y3 * focalLength / z3;
                int n33 = rowCount - y4 * focalLength / z1;
                int n34;
                if (((n34 = options) & 1) != 0) {
                    n34 = 1;
                } else {
                    n34 = 0;
                }
                if (n28 > n30) {
                    if (n34 == 0) {
                        return;
                    }
                    int n35 = n28;
                    n28 = n30;
                    n30 = n35;
                    n35 = n29;
                    n29 = n31;
                    n31 = n35;
                    n35 = n32;
                    n32 = n33;
                    n33 = n35;
                } else if (n28 < n30 && n34 != 0) {
                    return;
                }
                if (n30 >= 0 && n28 < 240) {
                    int n41 = n33;
                    int n42 = n32;
                    int n43 = n31;
                    int n44 = n29;
                    int n45 = n30;
                    int n46 = n28;
                    if (n45 > n46) {
                        int n47 = n43 - n44;
                        int n48 = n42 - n41;
                        int n49;
                        int n50 = (n49 = n45 - n46) << 1;
                        int n51 = n47 << 1;
                        int n52 = n48 << 1;
                        int n53 = 0;
                        // A span starting left of column 0 begins its loop at the first visible
                        // column instead of iterating off-screen columns.
                        if (n46 < 0) {
                            n53 = 0 - n46;
                        }
                        // one image column per screen column, scaled to the span height
                        for (; n53 < n49; ++n53) {
                            if (n46 + n53 >= Bounds.screenWidth) {
                                break;
                            }
                            // Interpolates the two rows at this column with the same rounding as
                            // the row path.
                            int n54 = n44 + (n51 * n53 + n49) / n50;
                            int n55 = n41 + (n52 * n53 + n49) / n50;
                            // Step is ((height + 1 - 20) >> 1) + 1. Height 39 gives 11, height 17
                            // gives 0, and height 16 gives -1, so that column is skipped.
                            int n56 = n55 - n54 + 1 - 20 >> 1;
                            if (++n56 < 0) {
                                continue;
                            }
                            if (n56 >= 91) {
                                n56 = 90;
                            }
                            GameImage gameImage = buttons2[n56];
                            int n57 = n46 + n53;
                            Graphics graphics = RenderUtil.graphics;
                            // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the image's
                            // bottom-left sits on row n55.
                            RenderUtil.drawImage(graphics, gameImage, n57, n55, 36, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Insertion sort of entries 1 through n2 inclusive by ascending array value, moving array2
     * entries in step so pairs stay aligned. Entry 0 is never compared or moved. Only strictly
     * greater keys are swapped, so equal keys keep their order.
     */
    private static void sortByKey(int[] array, int[] array2, int n, int n2) {
        for (int i = 1; i < n2 + 1; ++i) {
            for (int n5 = i; n5 > 1 && array[n5 - 1] > array[n5]; --n5) {
                swapEntries(array, n5, n5 - 1);
                swapEntries(array2, n5, n5 - 1);
            }
        }
    }

    private static void swapEntries(int[] array, int n, int n2) {
        int n3 = array[n];
        array[n] = array[n2];
        array[n2] = n3;
    }

    /**
     * Appends the crossing of segment (n,n2)-(n3,n4) with segment (n5,n6)-(n7,n8), but only when
     * the second segment is vertical or horizontal; any other case adds nothing. The point is kept
     * only if it lies inside both segments' bounding boxes, bounds included.
     */
    private static void addLineIntersection(int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
        if (n5 == n7) {
            int denom;
            // Zero when the first segment is vertical or the second has zero length; no point is
            // added then.
            if ((denom = (n - n3) * (n6 - n8)) == 0) {
                return;
            }

            // Reduces algebraically to n5, and iy is the first segment's y at that x, truncated by
            // integer division. For example, (0,0)-(10,10) against x=5 from y 0 to 8 gives denom
            // 80 and the point (5,5).
            int ix = -(n - n3) * n5 * (n8 - n6) / denom;
            int iy = ((n6 - n8) * (n * n4 - n2 * n3) - (n2 - n4) * n5 * (n8 - n6)) / denom;
            if (ix < Math.min(n, n3) || ix > Math.max(n, n3)) {
                return;
            }
            if (ix < Math.min(n5, n7) || ix > Math.max(n5, n7)) {
                return;
            }
            if (iy < Math.min(n2, n4) || iy > Math.max(n2, n4)) {
                return;
            }
            if (iy < Math.min(n6, n8) || iy > Math.max(n6, n8)) {
                return;
            }

            queueA[pointCount] = ix;
            queueB[pointCount] = iy;
            pointCount++;

        } else if (n6 == n8) {
            int denom;
            if ((denom = -(n2 - n4) * (n5 - n7)) == 0) {
                return;
            }

            // Mirror of the vertical case: iy reduces to n6, and ix is the first segment's x at
            // that height.
            int ix = ((n5 - n7) * (n * n4 - n2 * n3) - (n - n3) * n6 * (n5 - n7)) / denom;
            int iy = -(n2 - n4) * n6 * (n5 - n7) / denom;
            if (ix < Math.min(n, n3) || ix > Math.max(n, n3)) {
                return;
            }
            if (ix < Math.min(n5, n7) || ix > Math.max(n5, n7)) {
                return;
            }
            if (iy < Math.min(n2, n4) || iy > Math.max(n2, n4)) {
                return;
            }
            if (iy < Math.min(n6, n8) || iy > Math.max(n6, n8)) {
                return;
            }

            queueA[pointCount] = ix;
            queueB[pointCount] = iy;
            pointCount++;
        }
    }

    /**
     * Negative of the 2D cross product of (B - A) and (P - B), where A=(n,n2), B=(n3,n4) and
     * P=(n5,n6). Its sign tells which side of line AB P lies on, and it is zero when collinear.
     * For example, A=(0,0), B=(10,0) and P=(5,5) give -50.
     */
    private static int crossProduct(int n, int n2, int n3, int n4, int n5, int n6) {
        return (n5 - n3) * (n4 - n2) - (n6 - n4) * (n3 - n);
    }

    /**
     * Adds (n7,n8) when all three edge tests share a sign, so either winding of the triangle
     * works. A zero test counts as non-negative, so a point on an edge is rejected when the other
     * tests are negative. For example, (2,2) in triangle (0,0), (10,0), (0,10) gives -20, -60 and
     * -20 and is added.
     */
    private static void addPointIfInside(int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
        boolean b = crossProduct(n, n2, n3, n4, n7, n8) < 0;
        boolean b2 = crossProduct(n3, n4, n5, n6, n7, n8) < 0;
        boolean b3 = crossProduct(n5, n6, n, n2, n7, n8) < 0;
        if (b != b2 || b2 != b3 || b3 != b) {
            return;
        }

        queueA[pointCount] = n7;
        queueB[pointCount] = n8;
        pointCount++;
    }

    /**
     * Bounds are exclusive: points on the rectangle's border are not added. Parameter order is min
     * x, max x, min y, max y.
     */
    private static void addPointIfInRect(int q0x, int q1x, int q0y, int q1y, int x, int y) {
        if (x < q1x && x > q0x && y < q1y && y > q0y) {
            queueA[pointCount] = x;
            queueB[pointCount] = y;
            pointCount++;
            return;
        }
    }

}
