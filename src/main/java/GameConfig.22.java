/*
 * Draws and hit-tests the cells of screen layouts kept in static tables: cells[layout][cell] is a
 * short record of position, size, sprite, font and value fields, cellFlags holds per-cell bit
 * flags and cellTexts holds per-cell strings. The drawing methods read a record, pick a sprite or
 * font and render onto RenderUtil.canvasGraphics, offsetting the record's position by the caller's
 * x and y. drawLabel also advances the horizontal and vertical text scrolls, whose state lives in
 * static fields from frame to frame. findTouchedCell reads the pointer masks and touch point to
 * highlight buttons, track hover and set slider values. selectFont may swap currentSprite for
 * activeDialog, and every text routine puts activeScreen back afterwards.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameConfig extends RenderUtil implements FrameBounds {
  private static boolean enabled = true;

  private static RenderBase activeDialog = null;

  private static RenderBase currentSprite = null;

  private static RenderBase activeScreen = null;

  private static String lastError2 = "noerror";

  private static boolean errorPending;

  private static long elapsedTicks = 0L;

  static int selectedIndex = -1;

  static boolean busy;

  static int state;

  static int subState;

  static int counter;

  static int total;

  static int result;

  static boolean visible;

  static int posY;

  static int posX;

  static int cursor;

  static boolean locked;

  static int timer;

  public static int[] frameX;

  public static int[] frameY;

  static int frameCount;

  static RenderBase[] sprites;

  private static int clickMask;

  private static int cancelKey;

  private static int keyFire;

  private static int touchX;

  private static int touchY;

  private static int cursorY4;

  /**
   * Per-layout, per-cell records; the index meanings depend on the cell kind (see drawCellImage,
   * drawLabel and the slider branch of findTouchedCell).
   */
  private static short[][][] cells;

  /**
   * Bit 0x1 marks a selected slider, 0x4 a locked cell, and 0x8 makes drawCellImage wrap the draw
   * in render state 9.
   */
  private static short[][] cellFlags;

  private static String[][] cellTexts;

  private static int prevHover;

  private static int hover;

  /**
   * Shared scratch rectangle (left, top, right, bottom) reused by every hit test, so its contents
   * are only meaningful straight after it is filled.
   */
  private static int[] boardBounds;

  /**
   * Single saved clip slot, so saveClip/restoreClip pairs cannot nest.
   */
  private static int[] savedClip;

  private static String currentText2;

  private static int text_off;

  private static int textScroll;

  private static boolean scrolling;

  private static int[] l_indexes2;

  private static int[] l_indexes;

  /**
   * Up to ten strings currently scrolling horizontally; the parallel arrays below hold per-slot
   * timing, offset and width for the same index.
   */
  private static String[] st2;

  private static int[] st_w2;

  private static int[] st_h2;

  private static int[] st_speed;

  /**
   * Stores the text; when the flag is set, the text is scanned, a null string skipping the scan,
   * and setCellProperty(7, 0) is called only if some character is at or above U+2E80.
   */
  private static void setCellText(int paramInt1, int paramInt2, String paramString, boolean paramBoolean) {
    cellTexts[paramInt1][paramInt2] = paramString;
    if (paramBoolean) {
      boolean bool = false;
      if (paramString != null) {
        // text with CJK characters
        for (int j = 0; j < paramString.length(); j++) {
          if (paramString.charAt(j) >= '\u2e80') {
            bool = true;
            break;
          }
        } 
      } 
      if (bool)
        setCellProperty(paramInt1, paramInt2, 7, 0); 
    } 
  }

  /**
   * Draws a cell's sprite frame into an int pixel buffer instead of a Graphics; record index 5
   * selects the slot in sprites, 6 the frame and 7 the transform, and an empty slot draws nothing.
   */
  private static void drawSprite(int[] paramArrayOfint, int paramInt1, int paramInt2) {
    short[] arrayOfShort = cells[paramInt1][paramInt2];
    short frame = arrayOfShort[6];
    short transform = arrayOfShort[7];
    RenderBase localRenderBase;
    if ((localRenderBase = sprites[arrayOfShort[5]]) == null)
      return; 
    // A negative transform means a plain draw; otherwise bits 9 and 10 (mask 0x600) are cleared
    // before the transform is passed on.
    if (transform >= 0) {
      localRenderBase.drawToBufferTransformed(paramArrayOfint, transform & 0xFFFFF9FF, frame, 0, 0, 0);
    } else {
      localRenderBase.drawToBuffer(paramArrayOfint, frame, 0, 0, 0, false);
    } 
  }

  private static void drawCell(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    drawCellImage(RenderUtil.canvasGraphics, paramInt1, paramInt2, paramInt3, paramInt4);
  }

  /**
   * Same record layout as drawSprite, but drawn at record[2]+x, record[3]+y through a Graphics.
   */
  private static void drawCellImage(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    short[] arrayOfShort = cells[paramInt1][paramInt2];
    boolean bool = ((cellFlags[paramInt1][paramInt2] & 0x8) != 0);
    short frame = arrayOfShort[6];
    short transform = arrayOfShort[7];
    RenderBase localRenderBase;
    if ((localRenderBase = sprites[arrayOfShort[5]]) == null)
      return; 
    int k = 0;
    // A positive index 8 is a temporary sprite mode; the previous mode is saved here and restored
    // at the end so other cells drawn with the same sprite are unaffected.
    if (arrayOfShort[8] > 0) {
      k = localRenderBase.getMode();
      localRenderBase.setMode(arrayOfShort[8]);
    } 
    if (bool)
      RenderUtil.setRenderState(9, false); 
    if (transform < 0) {
      localRenderBase.drawFrame(paramGraphics, frame, arrayOfShort[2] + paramInt3, arrayOfShort[3] + paramInt4, 0);
    } else {
      localRenderBase.drawFrameTransformed(paramGraphics, transform & 0xFFFFF9FF, frame, arrayOfShort[2] + paramInt3, arrayOfShort[3] + paramInt4, 0);
    } 
    if (bool)
      RenderUtil.clearRenderState(9, false); 
    if (arrayOfShort[8] > 0)
      localRenderBase.setMode(k); 
  }

  private static void drawCellText(int paramInt1, int paramInt2) {
    drawLabel(cellTexts[paramInt1][paramInt2], paramInt1, paramInt2, 0, 0);
  }

  private static void drawText(String paramString, int paramInt1, int paramInt2) {
    drawLabel(paramString, paramInt1, paramInt2, 0, 0);
  }

  /**
   * Label records hold x,y at 2,3, width,height at 5,6, font at 7, mode at 8, horizontal and
   * vertical alignment at 9 and 10, and style at 12.
   */
  private static void drawLabel(String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    Graphics graphics = RenderUtil.canvasGraphics;
    if (paramString == null)
      return; 
    short[] arrayOfShort = cells[paramInt1][paramInt2];
    int n = arrayOfShort[2] + paramInt3;
    int i1 = arrayOfShort[3] + paramInt4;
    short width = arrayOfShort[5];
    short height = arrayOfShort[6];
    short vAlign = arrayOfShort[10];
    short hAlign = arrayOfShort[9];
    short font = arrayOfShort[7];
    short mode = arrayOfShort[8];
    short style = arrayOfShort[12];
    int i16 = 0, i17 = 0, i18 = 0;
    // Builds a Graphics anchor and reference point: vertical 0,1,2 map to TOP, VCENTER, BOTTOM and
    // horizontal 0,1,2 to LEFT, HCENTER, RIGHT. For a 100x40 cell at (10,20) centred both ways,
    // anchor is 3 and the point is (60,40); any other alignment value leaves anchor and coordinate
    // at 0.
    switch (vAlign) {
      case 0:
        i16 = 16;
        i18 = i1;
        break;
      case 1:
        i16 = 2;
        i18 = i1 + (height >> 1);
        break;
      case 2:
        i16 = 32;
        i18 = i1 + height;
        break;
    } 
    switch (hAlign) {
      case 0:
        i16 |= 0x4;
        i17 = n;
        break;
      case 1:
        i16 |= 0x1;
        i17 = n + (width >> 1);
        break;
      case 2:
        i16 |= 0x8;
        i17 = n + width;
        break;
    } 
    currentText2 = paramString;
    // Font 0 uses the system font with a one-pixel black shadow under white text.
    if (font == 0) {
      Font systemFont = Font.getFont(0, 0, 16);
      RenderUtil.canvasGraphics.setFont(systemFont);
      RenderUtil.canvasGraphics.setColor(-16777216);
      RenderUtil.drawString(currentText2, i17 + 1, i18 + 1, i16);
      RenderUtil.canvasGraphics.setColor(-1);
      RenderUtil.drawString(currentText2, i17, i18, i16);
    } else {
      selectFont(font);
      // The sprite's mode is saved after selectFont so it can be restored on the same sprite at
      // the end; a negative mode leaves the sprite's own mode.
      int i19 = currentSprite.getMode();
      if (mode >= 0)
        currentSprite.setMode(mode); 
      if (style == 2) {
        // Only the rewriting of currentText2 matters here; the mark positions returned are
        // discarded.
        parseTextMarks(width, height);
        short[] arrayOfShort1 = currentSprite.wrapText(currentText2, width, false);
        currentSprite.drawWrappedText(graphics, currentText2, arrayOfShort1, i17, i18, 0, -1, i16, -1, false);
      } else if (style == 3) {
        // single line that scrolls horizontally when it is wider than the cell
        int i26 = 0, i27 = 0, i25 = 0;
        switch (vAlign) {
          case 0:
            i26 = 16;
            i25 = i1;
            break;
          case 1:
            i26 = 2;
            i25 = i1 + (height >> 1);
            break;
          case 2:
            i26 = 32;
            i25 = i1 + height;
            break;
        } 
        switch (hAlign) {
          case 0:
            i26 |= 0x4;
            i27 = n;
            break;
          case 1:
            i26 |= 0x1;
            i27 = n + (width >> 1);
            break;
          case 2:
            i26 |= 0x8;
            i27 = n + width;
            break;
        } 
        // Recomputes the same anchor as above into separate locals for the non-scrolling case.
        int lineY = i25 - (currentSprite.getWidth() >> 1);
        String str6 = currentText2;
        currentSprite.setText(str6, null);
        // RenderBase.lastTextWidth is read right after setText and compared with the cell width to
        // decide whether the text must scroll.
        if (RenderBase.lastTextWidth > width) {
          int b = -1;
          // Looks the string up among the ten scroll slots so the same text keeps its slot across
          // frames.
          for (int j1 = 0; j1 < 10; j1++) {
            if (st2[j1] != null && str6.equals(st2[j1])) {
              b = j1;
              break;
            } 
          } 
          // A new string takes the first free slot and is drawn at the cell's left edge; with all
          // ten slots taken, nothing is drawn for it this frame.
          if (b == -1) {
            for (int j1 = 0; j1 < 10; j1++) {
              if (st2[j1] == null) {
                b = j1;
                break;
              } 
            } 
            if (b != -1) {
              l_indexes2[b] = 0;
              l_indexes[b] = 0;
              st2[b] = str6;
              st_w2[b] = 0;
              st_h2[b] = width;
              st_speed[b] = 20;
              l_indexes2[b] += RenderUtil.frameMillis;
              // The clip spans the cell width from y 0 with height Bounds.margin, and is then
              // reset to the full screen, not to the previous clip.
              RenderUtil.setClip(RenderUtil.canvasGraphics, n, 0, width, Bounds.margin, true);
              currentSprite.drawString(graphics, str6, n, lineY, 0);
              RenderUtil.setClip(RenderUtil.canvasGraphics, 0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight, true);
            } 
          } else {
            l_indexes2[b] += RenderUtil.frameMillis;
            RenderUtil.setClip(RenderUtil.canvasGraphics, n, 0, width, Bounds.margin, true);
            // A known string is drawn shifted left by its slot's st_w2 offset.
            currentSprite.drawString(graphics, str6, n - st_w2[b], lineY, 0);
            RenderUtil.setClip(RenderUtil.canvasGraphics, 0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight, true);
          } 
        } else {
          currentSprite.drawString(graphics, currentText2, i27, i25, i26);
        } 
      } else if (style == 4) {
        // multi-line text that scrolls vertically and can be dragged
        short[] arrayOfShort1 = currentSprite.wrapText(currentText2, width, false);
        int i20 = currentSprite.getCharHeight() + currentSprite.getLineSpacing();
        // Scroll length is the wrapped text height plus the cell height, plus half of any slack.
        // With 3 lines of 12 px in a 50 px cell: 36 + 50 = 86, slack 14 adds 7, so 93.
        int j5 = arrayOfShort1[0] * i20 + height;
        if (height > arrayOfShort1[0] * i20)
          j5 += (height - arrayOfShort1[0] * i20) / 2; 
        RenderUtil.setClip(RenderUtil.canvasGraphics, n, i1, width, height, true);
        // In the last cell-height of the cycle the text is drawn from below at j5 - text_off; with
        // j5 93, height 50 and text_off 60 it sits 33 px down, so it re-enters from the bottom.
        if (text_off < j5 && text_off + height >= j5) {
          currentSprite.drawWrappedText(graphics, currentText2, arrayOfShort1, i17, i18 + j5 - text_off, 0, -1, i16, -1, false);
        } else {
          currentSprite.drawWrappedText(graphics, currentText2, arrayOfShort1, i17, i18 - text_off, 0, -1, i16, -1, false);
        } 
        // Speed is 75 px per second in integer pixels per frame: at 40 ms per frame that is 3 px.
        // The cycle restarts when the next step would reach j5.
        if (text_off + 75 * RenderUtil.frameMillis / 1000 >= j5)
          resetTextScroll(); 
        // Scrolling starts only after 2000 ms of accumulated frame time; text_off and textScroll
        // are single statics shared by every style-4 label.
        if (textScroll > 2000) {
          text_off += 75 * RenderUtil.frameMillis / 1000;
        } else {
          textScroll += RenderUtil.frameMillis;
        } 
        // A cancelKey press inside the cell starts dragging and keyFire ends it; while dragging,
        // the offset moves by cursorY4, clamps at 0, and the 2000 ms pause restarts.
        if (isMaskSet(cancelKey) && isInside(touchX, touchY, n, i1, n + width, i1 + height))
          scrolling = true; 
        if (isMaskSet(keyFire))
          scrolling = false; 
        if (scrolling) {
          if ((text_off -= cursorY4) <= 0)
            text_off = 0; 
          textScroll = 0;
        } 
        RenderUtil.setClip(RenderUtil.canvasGraphics, 0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight, true);
      } else {
        // A style-5 label in font 1 that is wider than the cell falls back to selectFont(2).
        if (style == 5 && font == 1) {
          currentSprite.setText(currentText2, null);
          if (RenderBase.lastTextWidth > width)
            selectFont(2); 
        } 
        parseTextMarks(width, height);
        currentSprite.drawString(graphics, currentText2, i17, i18, i16);
      } 
      currentSprite.setMode(i19);
    } 
    // Runs for every label, font 0 included, so currentSprite always ends as activeScreen.
    currentSprite = activeScreen;
  }

  /**
   * Wraps the cell's text at width index 5 with font index 7 and compares line count times line
   * height with height index 6. For example, 4 lines of 12 px give 48 ≤ 50, so it fits. It also
   * overwrites currentText2.
   */
  private static boolean doesTextFit(int paramInt1, int paramInt2) {
    short[] arrayOfShort;
    short s1 = (arrayOfShort = cells[paramInt1][paramInt2])[5];
    short s2 = arrayOfShort[6];
    short s3 = arrayOfShort[7];
    currentText2 = cellTexts[paramInt1][paramInt2];
    selectFont(s3);
    arrayOfShort = currentSprite.wrapText(currentText2, s1, false);
    int i = currentSprite.getCharHeight() + currentSprite.getLineSpacing();
    boolean bool = (arrayOfShort[0] * i <= s2) ? true : false;
    currentSprite = activeScreen;
    return bool;
  }

  /**
   * Font 1 saves currentSprite in activeScreen and switches to activeDialog in mode 0; every other
   * value calls useDefaultFont without touching activeScreen.
   */
  private static void selectFont(int paramInt) {
    if (paramInt == 1) {
      activeScreen = currentSprite;
      currentSprite = activeDialog;
      currentSprite.setMode(0);
    } else {
      useDefaultFont();
    } 
  }

  private static void resetTextScroll() {
    text_off = 0;
    textScroll = 0;
  }

  // replaces each "^NN" mark with padding and returns code, line and offset for each mark
  private static int[] parseTextMarks(int paramInt1, int paramInt2) {
    // Room for five marks, three entries each; unused entries stay -1.
    int[] arrayOfInt = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    int j = 0;
    for (int k = 0; k < currentText2.length(); k++) {
      if (currentText2.charAt(k) == '^') {
        int m;
        try {
          // The two characters after '^' are the code; anything that is not a number gives -1.
          m = Integer.parseInt(currentText2.substring(k + 1, k + 3));
        } catch (NumberFormatException numberFormatException) {
          m = -1;
        } 
        int offset = Offsets.pageOffsetA;
        // The padding is the page offset in characters plus 2, or plus 3 when it does not divide
        // evenly. With pageOffsetA 20 and char width 6: 3 + 3 = 6 spaces, 36 px.
        int count = offset / currentSprite.getCharWidth() + ((offset % currentSprite.getCharWidth() != 0) ? 3 : 2);
        int n = count * currentSprite.getCharWidth();
        String str1 = currentText2.substring(0, k);
        for (int i = 0; i < count; i++)
          str1 = new StringBuffer().append(str1).append('\u00a0').toString(); 
        // Wrapping the padded prefix gives the mark's line (entry 0) and the value at index
        // lines*2 minus half the padding width as its offset.
        short[] arrayOfShort1 = currentSprite.wrapText(str1, paramInt1, false);
        arrayOfInt[j] = m;
        arrayOfInt[j + 1] = arrayOfShort1[0];
        arrayOfInt[j + 2] = arrayOfShort1[arrayOfShort1[0] << 1] - (n >> 1);
        // The three-character mark is replaced by the padding, and scanning continues through the
        // padding, which holds no '^'.
        currentText2 = new StringBuffer().append(str1).append(currentText2.substring(k + 3)).toString();
        j += 3;
      } 
    } 
    return arrayOfInt;
  }

  /**
   * Returns the cell hit on release, -1 for none, or -2 once after this layout loses hover. A
   * non-negative paramInt4 tests only that button; paramInt2 and paramInt3 are the layout's
   * offset.
   */
  private static int findTouchedCell(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    int i = -1, j = cells[paramInt1].length;
    if (paramInt4 >= 0) {
      if (checkButtonTouch(paramInt1, paramInt4, paramInt2, paramInt3))
        i = paramInt4; 
    } else if (isMaskSet(clickMask | cancelKey | keyFire)) {
      boolean k = false, m = false;
      // Cells are scanned from last to first and the scan stops at the first hit, so later cells
      // win.
      for (int n = j - 1; n >= 0 && i == -1; n--) {
        switch (getCellType(paramInt1, n)) {
          case 6:
            if (checkButtonTouch(paramInt1, n, paramInt2, paramInt3))
              i = n; 
            break;
          // Hover areas react only to clickMask and skip locked cells; hover stores the layout
          // index, not the cell.
          case 10:
            if (isMaskSet(clickMask)) {
              boolean bool = false;
              if ((cellFlags[paramInt1][n] & 0x4) == 0) {
                int left = cells[paramInt1][n][2] + paramInt2;
                int top = cells[paramInt1][n][3] + paramInt3;
                int right = left + cells[paramInt1][n][5] - 1;
                int bottom = top + cells[paramInt1][n][6] - 1;
                if (isInside(touchX, touchY, left, top, right, bottom)) {
                  if (paramInt1 != hover) {
                    prevHover = hover;
                    hover = paramInt1;
                  } 
                  bool = true;
                } 
              } 
              m |= bool;
              k = true;
            } 
            break;
          case 406: {
            // slider: the touch position sets the value
            boolean handled = false;
            if (!isCellLocked(paramInt1, n) && cells[paramInt1][n][8] != 0) {
              short[] arrayOfShort = cells[paramInt1][n];
              boardBounds[0] = arrayOfShort[2] + paramInt2;
              boardBounds[1] = arrayOfShort[3] + paramInt3;
              // Width and height at 9,10 become right and bottom in place.
              boardBounds[2] = arrayOfShort[9];
              boardBounds[3] = arrayOfShort[10];
              boardBounds[2] = boardBounds[2] + boardBounds[0];
              boardBounds[3] = boardBounds[3] + boardBounds[1];
              if (isInside(touchX, touchY, boardBounds[0], boardBounds[1], boardBounds[2], boardBounds[3])) {
                boolean pressed = false;
                if (isMaskSet(clickMask)) {
                  pressed = true;
                  clearHighlights();
                  setCellSelected(paramInt1, n, true);
                  handled = true;
                } 
                if (isMaskSet(cancelKey)) {
                  pressed = true;
                  clearHighlights();
                  setCellSelected(paramInt1, n, true);
                  handled = true;
                } 
                if (isMaskSet(keyFire)) {
                  pressed = true;
                  setCellSelected(paramInt1, n, false);
                  handled = true;
                } 
                if (pressed)
                  clearPointerFlags(); 
                short[] s1 = cells[paramInt1][n];
                // The value maps the touch across the range from index 24 to 25: index 11 equal to
                // 0 is horizontal, and a positive index 27 reverses direction. With 0..100 over x
                // 10..110, touchX 35 gives 25, or 75 reversed; the result goes to index 26.
                short i1 = s1[25], i2 = s1[24];
                int i3;
                if (s1[11] == 0) {
                  if (s1[27] > 0) {
                    i3 = i2 + (i1 - i2) * (boardBounds[2] - touchX) / (boardBounds[2] - boardBounds[0]);
                  } else {
                    i3 = i2 + (i1 - i2) * (touchX - boardBounds[0]) / (boardBounds[2] - boardBounds[0]);
                  } 
                } else if (s1[27] > 0) {
                  i3 = i2 + (i1 - i2) * (boardBounds[3] - touchY) / (boardBounds[3] - boardBounds[1]);
                } else {
                  i3 = i2 + (i1 - i2) * (touchY - boardBounds[1]) / (boardBounds[3] - boardBounds[1]);
                } 
                s1[26] = (short)i3;
              } else {
                // A touch outside the slider deselects it.
                setCellSelected(paramInt1, n, false);
              } 
            } 
            if (handled)
              i = n; 
            break;
          }
        } 
      } 
      // Type-10 cells were seen but none hit, so if this layout held hover it loses it, which the
      // -2 return reports below.
      if (k && !m) {
        if (paramInt1 == hover) {
          prevHover = hover;
          hover = -1;
          clearPointerFlags();
        } 
      } 
      // While this layout holds hover it consumes the pointer input.
      if (paramInt1 == hover)
        clearPointerFlags(); 
    } 
    if (prevHover == paramInt1) {
      prevHover = -1;
      return -2;
    } 
    return i;
  }

  /**
   * Returns true only on keyFire inside the rectangle. A press (clickMask or cancelKey) clears all
   * button highlights and highlights this one; a touch outside removes its highlight. Blocked or
   * inactive cells return false without changing any highlight.
   */
  private static boolean checkButtonTouch(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    boolean released = false;
    if (isCellBlocked(paramInt1, paramInt2))
      return false; 
    if (!isCellActive(paramInt1, paramInt2))
      return false; 
    computeCellRect(boardBounds, paramInt1, paramInt2, paramInt3, paramInt4);
    if (isInside(touchX, touchY, boardBounds[0], boardBounds[1], boardBounds[2], boardBounds[3])) {
      boolean pressed = false;
      if (isMaskSet(clickMask)) {
        pressed = true;
        clearHighlights();
        setCellHighlight(paramInt1, paramInt2, true);
      } 
      if (isMaskSet(cancelKey)) {
        pressed = true;
        clearHighlights();
        setCellHighlight(paramInt1, paramInt2, true);
      } 
      if (isMaskSet(keyFire)) {
        pressed = true;
        setCellHighlight(paramInt1, paramInt2, false);
        released = true;
      } 
      if (pressed)
        clearPointerFlags(); 
    } else {
      setCellHighlight(paramInt1, paramInt2, false);
    } 
    return released;
  }

  /**
   * Edges are inclusive on all four sides.
   */
  private static boolean isInside(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6) {
    return (paramInt1 < paramInt3 || paramInt1 > paramInt5 || paramInt2 < paramInt4 || paramInt2 > paramInt6) ? false : true;
  }

  /**
   * Clears highlights for cells of kind 6 in every layout, skipping null layouts.
   */
  private static void clearHighlights() {
    if (cells != null)
      for (int i = 0; i < cells.length; i++) {
        if (cells[i] != null)
          for (int j = 0; j < cells[i].length; j++) {
            if (getCellKind(i, j) == 6)
              setCellHighlight(i, j, false);
          } 
      }  
  }

  /**
   * Records the current clip in savedClip before applying the new one; restoreClip puts it back.
   */
  private static void saveClip(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    Graphics graphics;
    savedClip[0] = RenderUtil.getClipX(graphics = RenderUtil.canvasGraphics, true);
    savedClip[1] = RenderUtil.getClipY(graphics = RenderUtil.canvasGraphics, true);
    savedClip[2] = RenderUtil.getClipWidth(graphics = RenderUtil.canvasGraphics, true);
    savedClip[3] = RenderUtil.getClipHeight(graphics = RenderUtil.canvasGraphics, true);
    RenderUtil.setClip(graphics = RenderUtil.canvasGraphics, paramInt1, paramInt2, paramInt3, paramInt4, true);
  }

  private static void restoreClip() {
    int i = savedClip[0], j = savedClip[1], k = savedClip[2], m = savedClip[3];
    RenderUtil.setClip(RenderUtil.canvasGraphics, i, j, k, m, true);
  }

  /**
   * Clamps to the bounds at indexes 14 and 15 and stores the result at 16; with bounds 0..10, an
   * input of 15 stores 10.
   */
  private static void clampCellValue(int paramInt1, int paramInt2, int paramInt3) {
    short[] arrayOfShort = cells[paramInt1][paramInt2];
    int value = (paramInt3 < arrayOfShort[14]) ? arrayOfShort[14] : ((paramInt3 > arrayOfShort[15]) ? arrayOfShort[15] : paramInt3);
    cells[paramInt1][paramInt2][16] = (short)value;
  }

  private static void setCellFlag(int paramInt1, int paramInt2, boolean paramBoolean) {
    cells[paramInt1][paramInt2][9] = (short)(paramBoolean ? 1 : 0);
  }

  private static boolean isCellLocked(int paramInt1, int paramInt2) {
    return ((cellFlags[paramInt1][paramInt2] & 0x4) != 0);
  }

  private static void setCellSelected(int paramInt1, int paramInt2, boolean paramBoolean) {
    if (paramBoolean) {
      cellFlags[paramInt1][paramInt2] |= 0x1;
    } else {
      cellFlags[paramInt1][paramInt2] &= ~0x1;
    } 
  }
}
