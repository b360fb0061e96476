/**
 * Drives three timed screens as static state machines. Screen 22 drains the counts held in three
 * slots into tier progress, with level-ups, slot release and a drop animation. Screen 24 runs up
 * to three staggered countdowns that move icons along orbit offsets and reveal a bar before the
 * screen is left. A cooldown panel spends a score to set a combo value. Each handler takes an
 * action code: 0 sets up, 2 updates by frameDelta, 4 draws, 5 handles the element id in param, and
 * 6 or 7 start the slide kept in animStates and animValues. Values such as encodedMultiplier,
 * scoreCurrent, comboA and each slot's second field are stored through encodeValue and read back
 * with decodeValue.
 */
public final class GameConfig extends RenderUtil implements FrameBounds {
	private static SpriteSheet activeDialog2 = null;

	private static boolean paused2;
	private static boolean paused3 = false;

	private static int frameCounter2 = -1;

	private static boolean exitRequested = false;

	private static int stateIndex = -1;
	/**
	 * Countdown lengths in milliseconds, set to 1300, 1900 and 2500 on setup so each countdown
	 * ends 600 ms after the one before it.
	 */
	private static int[] timers = new int[3];
	/**
	 * Built on the first countdown setup and reused afterwards; each row holds the x and y offset
	 * of one icon.
	 */
	private static int[][] orbitOffsets = null;

	private static boolean finished2;

	// 타겟 진행바 애니메이션
	private static int barOffsetY;
	/**
	 * Full reveal length of the countdown bar in pixels, set on setup to barWidth * failCount / 3.
	 */
	private static int barHeight;
	private static int sprX, sprY; // 진행바 시작 위치
	private static int baseX2;
	private static int barWidth; // 진행바 총 너비
	private static int remainingTime;
	private static int totalTime;
	private static int finishTimer; // 완료 후 타이머
	private static int pageIndex;
	private static int progressCount;

	private static int boardX = 0;
	private static int boardY = 0;
	private static int progressDelta = 0;
	private static int progressTotal = 0;
	private static int progressEnd = 0;
	private static int baseX = 0;
	private static int[] cursorRect = { 0, 0, 0, 0 };
	private static int animOffset = 0;
	private static int iconX1 = 0, iconY1 = 0, iconX2 = 0, iconY2 = 0;
	/**
	 * highlightTime counts milliseconds in the release state and doubles as the x offset of the
	 * released slot when it is drawn.
	 */
	private static int highlightTime = 0, dropOffsetY = 0;

	/**
	 * Set on setup to one slot row's height, so the drop moves rows by exactly one slot.
	 */
	private static int dropDistance = 0;
	static int selectedIndex = -1;
	private static String[] slotTexts = { "", "" };
	/**
	 * Target id and encoded value each slot should end up with; a slot whose id differs from its
	 * binding is the next one processed.
	 */
	private static int[][] buttonBindings = { { -1, 0 }, { -1, 0 }, { -1, 0 } };
	/**
	 * Per slot: target id or -1 when empty, encoded value, remaining count drained one unit per
	 * 200 ms, and a field that marks the slot owned when above zero.
	 */
	private static int[][] slots = { { -1, 0, 0, 0 }, { -1, 0, 0, 0 }, { -1, 0, 0, 0 } };
	/**
	 * Index of the slot being drained, or -1 when findChangedSlot found none.
	 */
	private static int activeSlot = -1;

	private static int slotTimer = 0;
	private static boolean busy2;
	private static int busyTicks;

	private static int levelIndex;

	private static int[] animStates;
	private static int[][] animValues;
	static boolean hasFocus;
	static int frameTick;

	static MenuEntry[] menuItems;
	static int itemCount;
	static byte modeByte;
	static int sceneState;
	static boolean updateFlag;
	static boolean waitFlag;
	static int layoutY;
	static int layoutX;
	static int layoutWidth;
	static int layoutHeight;
	static int layoutStep;
	static boolean layoutDirty;
	static int layoutIndex;
	static int LAYOUT_LIMIT;
	static int selectionIndex;

	public static int[] cellYs;
	public static int[] cellXs;
	static int scrollOffset;
	static int scrollLimit;
	static boolean scrollLocked;
	static int activeTab;
	static int tabCount;
	static int difficulty;
	static boolean menuOpen;
	static boolean menuLocked;

	private static int encodedMultiplier;
	private static int comboA;
	public static boolean overlayVisible;
	static boolean overlayLocked;

	private static int failCount;
	static SpriteSheet[] resources;
	static int[][] tableData;
	private static int[][] checkpoints;
	private static int[][] tierTable;

	private static int cooldownTicks;
	private static boolean cooldownLatched;
	private static boolean resultsReady;

	private static int waitTimer;
	private static int modeSelector;
	private static int scoreCurrent;
	private static int tierTotalStart;
	private static int tierTotal;
	private static int tierCurrent;
	private static int tierProgress;

	private static int tierSpan;

	private static short[][][] frameData;

	// action 0: 초기화, 2: 갱신, 4: 그리기
	private static void handleExploitEvent(int action, int param) {
		// Setup restores tierTotal and progressCount from tierTotalStart and tierProgress, so
		// progress from an earlier visit is shown rather than zero.
		if (action == 0) {
			busy2 = false;
			busyTicks = 0;

			clearHighlights();

			setGroupVisible(findSlotIndex(levelIndex), true);
			setGroupEnabled(findSlotIndex(levelIndex), true);
			refreshLabels();

			// 타겟 슬롯 상태 복원
			tierTotal = tierTotalStart;
			progressCount = tierProgress;

			// 아이콘 좌표 복원 (id=7: icon1, id=8: icon2)
			iconX1 = frameData[22][7][2];
			iconY1 = frameData[22][7][3];
			iconX2 = frameData[22][8][2];
			iconY2 = frameData[22][8][3];

			// 진행바 설정 (id=1)
			boardX = frameData[22][1][2];
			boardY = frameData[22][1][3];
			// cursorRect receives frame 34's rectangle at the board position; its third entry
			// minus boardX becomes the full bar width used by every draw.
			resources[2].getFrameRect(cursorRect, 34, boardX, boardY, 0, false);

			baseX = boardX;
			progressDelta = 0;
			progressTotal = cursorRect[2] - boardX;
			boolean focusActive = true;
			setRunningState(focusActive, false);
			refreshSlotLabels();

			if (allSlotsEmpty()) {
				setLabelVisible(22, 32, true);
			}

			// 낙하 거리
			dropDistance = frameData[22][21][3] - frameData[22][14][3];
			// When leaving was already requested, setup jumps to state 5, whose entry work
			// setState2 then skips because exitRequested is still set.
			if (exitRequested) {
				setState2(5);
			} else {
				setState2(0);
			}
			if (paused3) {
				setElementActive(22, 34, true);
				setLabelVisible(22, 5, false);
				setElementVisible(22, 2, false);
			}
		}
		// Starts the slide-in at 800; halving on each update gives 800, 400, 200 and so on down to
		// 0 after ten updates, and the state machine below is idle until then.
		if (action == 6) {
			animStates[26] = 1;
			animValues[26][1] = 800;
		}
		if (action == 2) {
			switch (animStates[26]) {
				case 0: {
					switch (stateIndex) {
						case 0: // 대기 → 타겟 탐색
							// This delay counts updates, not milliseconds, so its length follows
							// the frame rate.
							if (++frameCounter2 >= 30) {
								findChangedSlot();
								// 타겟 발견 시 공격 시작, 없으면 완료
								if (activeSlot >= 0) {
									setState2(1);
								} else {
									setState2(5);
								}
							}
							break;

						case 1:
							// One unit moves from the slot's count to tierTotal and progressCount
							// per 200 ms, and the loop catches up on long frames. For example, a
							// 450 ms frame moves two units and leaves 50 ms in slotTimer.
							slotTimer += frameDelta;
							while (slotTimer >= 200 && slots[activeSlot][2] > 0) {
								slotTimer -= 200;
								tierTotal++;
								progressCount++;
								slots[activeSlot][2]--;
								// The remaining-count label of a slot is element 16 + slot * 7,
								// for example element 23 for slot 1.
								int id = 16 + activeSlot * 7;
								String text = "" + slots[activeSlot][2];
								int arg2 = id;
								int arg1 = 22;
								setCellText(22, arg2, text, false);
							}
							// At the last tierTable row there is no next threshold, so only
							// emptying ends the drain. The level-up test runs first, so a slot
							// that empties on a threshold levels up and is released on a later
							// update.
							if (tierCurrent < tierTable.length - 1
									&& progressCount == tierTable[tierCurrent + 1][0]) {
								setState2(2); // 레벨업
							} else if (slots[activeSlot][2] == 0) {
								setState2(3); // 타겟 해제 (빈 슬롯)
							}
							break;

						// setState2(2) already reset progressCount to 0; this state only redraws
						// the labels and the multiplier, then returns to draining.
						case 2: { // ===== 레벨업 효과 =====
							refreshLabels();

							String text = "x" + decodeValue(encodedMultiplier);
							int id = 9;
							int arg1 = 22;
							setCellText(22, id, text, false);

							setState2(1);
							break;
						}

						case 3: // 타겟 슬롯이 빈 슬롯으로 이동
							// highlightTime follows the elapsed time because the draw step uses it
							// as the released slot's x offset, sliding the slot over 500 ms.
							int t = slotTimer + frameDelta;
							slotTimer = t;
							highlightTime = t;
							// 0.5초간 강조 후 실제 이동
							if (t >= 500) {
								// The slot takes its bound id and value before shiftSlotsDown,
								// which then refills it from the slot after it.
								slots[activeSlot][0] = buttonBindings[activeSlot][0];
								slots[activeSlot][1] = buttonBindings[activeSlot][1];
								setSlotEnabled(activeSlot, true);

								shiftSlotsDown();
								refreshSlotLabels();
								setState2(4);
							}
							break;

						case 4: // 낙하 애니메이션
							advanceTimer();
							break;

						case 5:
							// The waiting state does nothing until isSlotReady(waitTimer) holds,
							// and nothing at all while paused3 is set.
							if (isSlotReady(waitTimer)) {
								if (!paused3) {
									if (exitRequested) {
										exitRequested = false;
										boolean flag = true;
										int arg = 20;
										activateSlotWithIndex(20, flag, false, 0);
										boolean flag2 = false;
										int arg2 = 26;
										activateSlotWithIndex(26, flag2, false, 0);

									} else {
										clearPair(10);
									}
								}
							}
							break;
					}

					updateScreen(22, frameDelta);
					break;
				}
				case 1: {
					animValues[26][1] = animValues[26][1] / 2;
					if (animValues[26][1] == 0) {
						animStates[26] = 0;
					}
					break;
				}
			}

		}
		if (action == 4) {
			// Every drawn element adds the slide-in offset, and dropping slots also add
			// dropOffsetY.
			int offsetY = dropOffsetY + animValues[26][1];
			if (stateIndex == 3) { // 타겟 해제
				drawScreenElement(22, 33);
				// In state 3 only the released slot is drawn, shifted right by the elapsed time.
				// In state 4 the slots from activeSlot onward are drawn dropOffsetY lower, and
				// that offset shrinks to 0.
				drawSlot(activeSlot, highlightTime, offsetY);

				setClipRect(RenderUtil.graphics, 0, 0, Bounds.width, Bounds.height, true);
			} else if (stateIndex == 4) { // 낙하
				drawScreenElement(22, 33);
				for (int i = activeSlot; i < 3; i++) {
					drawSlot(i, highlightTime, offsetY);
				}

				setClipRect(RenderUtil.graphics, 0, 0, Bounds.width, Bounds.height, true);
			}

			else if (stateIndex == 5 && !paused3) {
				// Bit 0x200 of the clock flips every 512 ms, so the prompt is shown for 512 ms and
				// hidden for 512 ms.
				if ((System.currentTimeMillis() & 0x200) != 0) { // 약 0.5초 간격 깜빡임
					drawElementText(getString(95, 0), 22, 5);
				}
			}
			// 진행바 업데이트 (id=1)
			int offset = animValues[26][1];
			// The bar fills in proportion to progressCount over tierSpan. For example, a 200-pixel
			// bar at 3 of 10 gives 60. Math.max avoids dividing by a zero tierSpan, and at the
			// last tier the bar is drawn full.
			progressDelta = progressTotal * progressCount / Math.max(1, tierSpan);
			progressEnd = baseX + progressDelta;
			if (tierCurrent == tierTable.length - 1) {
				progressEnd = baseX + progressTotal;
			}
			animOffset = 0;
			resources[2].setMode(0);
			// Clipping at progressEnd reveals only the filled part of frame 34; the clip is reset
			// straight after so later drawing is not cut.
			setClipRect(RenderUtil.graphics, 0, 0, progressEnd, Bounds.height, true);

			// mask 이미지 위치도 같이 낙하
			resources[2].drawFrame(RenderUtil.graphics, 34, boardX, boardY + offset, 0);
			setClipRect(RenderUtil.graphics, 0, 0, Bounds.width, Bounds.height, true);

			// 아이콘 위치도 같이 낙하
			resources[2].setMode(0);

			resources[2].drawFrame(RenderUtil.graphics, 94, iconX1, iconY1 + offset, 0);
			resources[2].drawFrame(RenderUtil.graphics, 95, iconX2, iconY2 + offset, 0);

			// 배수(id=9) 및 진행(id=6, 10) 텍스트

			String text = "x" + decodeValue(encodedMultiplier);
			int id = 9;
			drawLabel(text, 22, id, 0, offset);

			// 레벨별 정보 갱신
			if (tierCurrent == tierTable.length - 1) {
				// At the last tier, string 142 replaces the progress count and the next-multiplier
				// label is not drawn.
				drawLabel(getString(142, 0), 22, 6, 0, offset);
			} else {

				String text1 = tierProgress + "/" + tierSpan;
				int id1 = 6;
				drawLabel(text1, 22, id1, 0, offset);
				String text2 = "x" + (decodeValue(encodedMultiplier) + 1);
				int id2 = 10;
				drawLabel(text2, 22, id2, 0, offset);
			}
			drawBackdrop(22, 3);

		}
		if (action == 5) {
			switch (param) {
				// Button 34 clears exitRequested and makes the same two activateSlotWithIndex
				// calls that state 5 makes when leaving was requested.
				case 34: {
					checkActionAllowed(2, false);

					exitRequested = false;
					boolean flag = true;
					int arg = 20;
					activateSlotWithIndex(20, flag, false, 0);
					boolean flag2 = false;
					int arg2 = 26;
					activateSlotWithIndex(26, flag2, false, 0);
					break;
				}
			}
		}
	}

	/**
	 * Runs the drop, with dropOffsetY falling one pixel per millisecond from dropDistance; a
	 * 60-pixel row takes 60 ms. Then the hidden rows are shown again and the next differing slot
	 * is drained, or the screen waits in state 5 if there is none.
	 */
	private static void advanceTimer() {
		slotTimer += frameDelta;
		dropOffsetY = dropDistance - slotTimer;
		if (dropOffsetY <= 0) {
			dropOffsetY = 0;
			for (int i = activeSlot; i < 3; i++) {
				setSlotEnabled(i, true);
			}
			findChangedSlot();
			if (activeSlot >= 0) {
				setState2(1); // 타겟 공격
			} else {
				setState2(5); // 대기
			}
		}
	}

	/**
	 * Performs each state's entry work before recording it in stateIndex; state 0 has none. States
	 * change only through this method, so the timers below are always reset on entry.
	 */
	private static void setState2(int newState) {
		switch (newState) {
			case 2:
				slotTimer = 0;
				// A level-up restarts progressCount at 0, so the next tier counts from zero toward
				// its own threshold.
				progressCount = 0;
				break;
			case 1:
				slotTimer = 0;
				break;

			case 3:
				slotTimer = 0;
				highlightTime = 0;
				dropOffsetY = 0;

				// The released slot's row is hidden here because drawSlot paints it by hand during
				// the slide.
				setSlotEnabled(activeSlot, false);
				boolean flag = false;
				int arg = 32;
				checkActionAllowed(32, flag);
				break;

			case 4:
				slotTimer = 0;
				highlightTime = 0;

				// 낙하 시작 오프셋
				dropOffsetY = dropDistance;
				for (int i = activeSlot; i < 3; i++) {
					setSlotEnabled(i, false);
				}
				break;

			case 5:
				// Entry work is skipped when leaving was requested, because state 5 then only
				// makes the exit calls.
				if (!exitRequested) {
					resetSlotData();
					refreshSlotLabels(); // 모든 슬롯 표시
					refreshLabels(); // 레벨 텍스트
					encodedMultiplier = encodeValue(getMultiplier());
				}
				break;
		}
		stateIndex = newState;
	}

	// 목표 상태와 다른 첫 슬롯 찾기 (없으면 -1)
	private static void findChangedSlot() {
		// Scans slots 0 to 2 in order and stops at the first whose id differs from its binding, so
		// activeSlot ends as the lowest such index or -1.
		activeSlot = -1;
		int found = 0;

		for (int i = 0; i < 3 && found == 0; i++) {
			if (slots[i][0] != buttonBindings[i][0]) {
				activeSlot = i;
				found = 1;
			}
		}
	}

	// 해제된 슬롯 뒤의 슬롯들을 한 칸씩 당기고 마지막 슬롯을 새로 채움
	private static void shiftSlotsDown() {
		// With no active slot nothing moves. Otherwise the slots and bindings after activeSlot
		// move down one index together, so releasing slot 0 moves slot 1 to 0 and slot 2 to 1.
		if (activeSlot < 0) {
			return;
		}
		for (int i = activeSlot + 1; i < 3; i++) {
			buttonBindings[i - 1][0] = buttonBindings[i][0];
			buttonBindings[i - 1][1] = buttonBindings[i][1];
			slots[i - 1][0] = slots[i][0];
			slots[i - 1][1] = slots[i][1];
			slots[i - 1][2] = slots[i][2];
		}

		// The last binding is cleared to -1 with an encoded 0 before pickSlotTarget(2) may set a
		// new target. Slot 2 copies the resulting binding and takes its count from column 7 of
		// that checkpoint, or 0 when it stays empty.
		buttonBindings[2][0] = -1;
		buttonBindings[2][1] = encodeValue(0);
		pickSlotTarget(2);

		slots[2][0] = buttonBindings[2][0];
		slots[2][1] = buttonBindings[2][1];
		if (buttonBindings[2][0] >= 0) {
			slots[2][2] = checkpoints[buttonBindings[2][0]][7];
		} else {
			slots[2][2] = 0;
		}
	}

	/**
	 * Rewrites the tier title (string 226 + tierCurrent), the progress counter and every slot
	 * row's seven elements from the current slot data; empty rows hide their frames and blank
	 * their texts.
	 */
	private static void refreshSlotLabels() {
		if (!exitRequested) {
			refreshLabels();
		}

		String title = getString(226 + tierCurrent, 0);
		int titleRow = 3;
		int titleCol = 22;
		setCellText(22, titleRow, title, false);
		String counter = "" + tierProgress + "/" + tierSpan;
		int counterRow = 6;
		int counterCol = 22;
		setCellText(22, counterRow, counter, false);

		for (int i = 0; i < 3; i++) {
			int idx = i;
			int row;
			int col;
			boolean visible;

			if (slots[idx][0] < 0) {
				setElementVisible(22, 11 + idx * 7, false);
				String empty = "";
				int emptyRow = 12 + idx * 7;
				int emptyCol = 22;
				setCellText(22, emptyRow, empty, false);
				setElementVisible(22, 13 + idx * 7, false);
				setElementVisible(22, 14 + idx * 7, false);
				setElementVisible(22, 15 + idx * 7, false);
				String empty2 = "";
				int empty2Row = 16 + idx * 7;
				int empty2Col = 22;
				setCellText(22, empty2Row, empty2, false);
				col = 22;
				row = 17 + idx * 7;
				visible = false;
			} else {

				// A slot counts as owned when isCellActive holds for its id and decoded value,
				// when it is locked, or when its fourth field is above zero. Owned or ready slots
				// show elements 11 and 17.
				int owned = (isCellActive(slots[idx][0], decodeValue(slots[idx][1])) || isSlotLocked(slots[idx][0])
						|| slots[idx][3] > 0) ? 1 : 0;

				boolean ready = isSlotOwned(slots[idx][0]);

				setElementVisible(22, 11 + idx * 7, owned != 0 || ready);

				// When checkpoint field 5 is set and the slot is neither owned nor ready, both
				// fill-in texts are wrapped in escape markers, and the first uses slotEffectValue
				// instead of checkpoint field 1.
				if (checkpoints[slots[idx][0]][5] != 0 && owned == 0 && !ready) {
					slotTexts[0] = "\\7" + getLocalized(slotEffectValue(idx)) + "\\4";
					slotTexts[1] = "\\7" + getLocalized(checkpoints[slots[idx][0]][3]) + "\\4";
				} else {
					slotTexts[0] = "" + getLocalized(checkpoints[slots[idx][0]][1]);
					slotTexts[1] = "" + getLocalized(checkpoints[slots[idx][0]][3]);
				}

				// formatMaskedText fills the '#' markers in string 242 + target id with the two
				// slotTexts entries.
				String text = formatMaskedText(getString(242 + slots[idx][0], 0), slotTexts, '#');
				int textRow = 12 + idx * 7;
				int textCol = 22;
				setCellText(22, textRow, text, false);
				setElementVisible(22, 13 + idx * 7, true);

				setCellFlag(22, 13 + idx * 7, 5, slotEffectX(slots[idx][0]));
				setCellFlag(22, 13 + idx * 7, 6, slotEffectY(slots[idx][0]));
				setElementVisible(22, 14 + idx * 7, true);
				setElementVisible(22, 15 + idx * 7, true);

				String level = "" + checkpoints[slots[idx][0]][7];
				int levelRow = 16 + idx * 7;
				int levelCol = 22;
				setCellText(22, levelRow, level, false);
				col = 22;
				row = 17 + idx * 7;

				if (owned != 0 || ready) {
					visible = true;
				} else {
					visible = false;
				}
			}
			setElementVisible(col, row, visible);
		}
	}

	// 슬롯 요소(id=11~17) 표시 여부 설정
	private static void setSlotEnabled(int index, boolean enabled) {
		// Empty slots are skipped and keep whatever refreshSlotLabels set. Elements 11 and 17
		// appear only when the row is enabled and the slot is owned or ready.
		if (slots[index][0] == -1) {
			return;
		}
		int owned = (isCellActive(slots[index][0], decodeValue(slots[index][1])) || isSlotLocked(slots[index][0])
				|| slots[index][3] > 0) ? 1 : 0;

		boolean ready = isSlotOwned(slots[index][0]);

		setElementVisible(22, 11 + index * 7, enabled && (owned != 0 || ready));
		setLabelVisible(22, 12 + index * 7, enabled);
		setElementVisible(22, 13 + index * 7, enabled);
		setElementVisible(22, 14 + index * 7, enabled);
		setElementVisible(22, 15 + index * 7, enabled);
		setLabelVisible(22, 16 + index * 7, enabled);
		setElementVisible(22, 17 + index * 7, enabled && (owned != 0 || ready));
	}

	/**
	 * Paints one slot row by hand at offset x, y in the same element order refreshSlotLabels uses;
	 * in state 3 the count is drawn as 0 because the slot has just been drained.
	 */
	private static void drawSlot(int index, int x, int y) {
		if (slots[index][0] == -1) {
			return;
		}

		int owned = (isCellActive(slots[index][0], decodeValue(slots[index][1])) || isSlotLocked(slots[index][0])
				|| slots[index][3] > 0) ? 1 : 0;

		boolean ready = isSlotOwned(slots[index][0]);

		if (owned != 0 || ready)
			drawCellFrame(22, 11 + index * 7, x, y);

		drawLabel(getString(242 + slots[index][0], 0), 22, 12 + index * 7, x, y);
		drawCellFrame(22, 13 + index * 7, x, y);
		drawCellFrame(22, 14 + index * 7, x, y);

		drawCellFrame(22, 15 + index * 7, x, y);

		if (stateIndex == 3) {
			drawLabel("0", 22, 16 + index * 7, x, y);
		} else {
			drawLabel("" + checkpoints[slots[index][0]][7], 22, 16 + index * 7, x, y);
		}
		if (owned != 0 || ready) {
			drawCellFrame(22, 17 + index * 7, x, y);
		}
	}

	/**
	 * Runs screen 24: failCount staggered countdowns, each firing resetDialog and an action check,
	 * then a 3.5-second hold before leaving through element 33. failCount must be 1 to 3, since it
	 * indexes timers[failCount - 1] and scales totalTime, which the draw step divides by.
	 */
	private static void handleCountdownEvent(int action, int param) {
		if (action == 0) {
			resetTimer(24);
			clearHighlights();
			setGroupVisible(findSlotIndex(levelIndex), true);
			setGroupEnabled(findSlotIndex(levelIndex), true);

			finished2 = false;
			pageIndex = 0;
			for (int i = 0; i < 3; i++) {
				timers[i] = 1300 + 600 * i;
			}

			if (orbitOffsets == null) { // 3개 타겟의 궤도 오프셋 (270도, 135도, 45도)
				orbitOffsets = new int[3][2];
				// The shift binds after the addition, so the 128 rounds the product to nearest
				// before dividing by 256. Negating the sine of rightAngle minus the angle gives
				// the y part, so each row pairs the angle's sine with its negated cosine for 270,
				// 135 and 45 degrees.
				orbitOffsets[0][0] = RenderUtil.sin(270 * fullAngle / 360) * 100 + 128 >> 8;
				orbitOffsets[0][1] = -(RenderUtil.sin(rightAngle - 270 * fullAngle / 360) * 100 + 128 >> 8);
				orbitOffsets[1][0] = RenderUtil.sin(135 * fullAngle / 360) * 100 + 128 >> 8;
				orbitOffsets[1][1] = -(RenderUtil.sin(rightAngle - 135 * fullAngle / 360) * 100 + 128 >> 8);
				orbitOffsets[2][0] = RenderUtil.sin(45 * fullAngle / 360) * 100 + 128 >> 8;
				orbitOffsets[2][1] = -(RenderUtil.sin(rightAngle - 45 * fullAngle / 360) * 100 + 128 >> 8);
			}

			busy2 = false;
			busyTicks = 0;

			int[] rect = new int[4];

			progressCount = tierProgress;
			sprX = frameData[24][3][2];
			sprY = frameData[24][3][3];

			resources[2].getFrameRect(rect, 50, sprX, sprY, 0, false);
			baseX2 = sprX;
			barWidth = rect[2] - sprX;

			barOffsetY = 0 / 3;
			// barOffsetY is 0, and the reveal scales with failCount; a 300-pixel frame with two
			// failures reveals 200 pixels over 1000 ms.
			barHeight = barWidth * failCount / 3;
			remainingTime = totalTime = 500 * failCount;
			setLabelVisible(24, 4, false);
		}
		if (action == 2) {
			// Updates stop once the last used countdown reaches 0. All three timers run, but only
			// the first failCount fire events, and the third uses check 40 instead of 4.
			if (timers[failCount - 1] > 0) {
				for (int i = 0; i < 3; i++) {
					if (timers[i] > 0) {
						timers[i] -= frameDelta;
						// An event fires on the update that takes a timer below zero; the timer is
						// then clamped to 0 and no longer counted down.
						if (timers[i] < 0) {
							timers[i] = 0;
							if (i >= 0 && i < failCount) {
								if (i == 2) {
									resetDialog();
									checkActionAllowed(40, false);
								} else {
									resetDialog();
									checkActionAllowed(4, false);
								}
							}
						}
					}
				}
				if (timers[failCount - 1] <= 0) {
					finished2 = true; // 타겟 공격 완료
					finishTimer = 0;
					// With three failures the result labels appear, showing the value from
					// tableData row 99 or 28 depending on useAlternateReward, plus string 136 in
					// label 4.
					if (failCount >= 3) {
						setLabelVisible(24, 6, true);
						setLabelVisible(24, 8, true);

						int arg2 = tableData[(useAlternateReward() ? 99 : 28)][0];

						String text = "" + getLocalized(arg2);
						int textRow = 8;
						int textCol = 24;
						setCellText(24, textRow, text, false);

						setElementVisible(24, 9, true);
						setElementVisible(24, 1, true);

						setLabelVisible(24, 4, true);

						String msg = getString(136, 0);
						int msgRow = 4;
						int msgCol = 24;
						setCellText(24, msgRow, msg, false);
					} else {
						setLabelVisible(24, 4, false);
					}
				}
			}

			// After finishing, remainingTime drains toward 0 to drive the bar. Once finishTimer
			// passes 3500 ms the screen leaves, with message 19 or 10 depending on
			// hasPendingSlots.
			if (finished2) {
				if ((remainingTime -= frameDelta) < 0) {
					remainingTime = 0;
				}
				if ((finishTimer += frameDelta) > 3500) {
					if (hasPendingSlots()) {
						showMessage(19, 0, "Going to exploits results screen...");
					} else {
						showMessage(10, 0, "Going to exploits results screen...");
					}
					busy2 = false;
					busyTicks = 0;
					boolean flag = false;
					int arg = 33;
					activateSlotWithIndex(33, flag, false, 0);
				}
			}

			updateScreen(24, frameDelta);
		}
		if (action == 4) {
			short x0 = frameData[24][2][2];
			short y0 = frameData[24][2][3];

			// This is the elapsed share of totalTime in fixedOne units; 250 ms of 1000 gives
			// fixedOne / 4. The interpValue result plus barOffsetY sets how far the clip reveals
			// frame 50 from baseX2.
			int valueNumer = (totalTime - remainingTime) * fixedOne / totalTime;
			RenderUtil.interpolate(0, 0, totalTime / 2, barHeight - barOffsetY, totalTime, barHeight - barOffsetY, valueNumer);
			int offsetY = barOffsetY + interpValue;

			// 진행 바
			resources[2].setMode(0);
			setClipRect(RenderUtil.graphics, 0, 0, baseX2 + offsetY, Bounds.height, true);

			resources[2].drawFrame(RenderUtil.graphics, 50, sprX, sprY, 0);
			setClipRect(RenderUtil.graphics, 0, 0, Bounds.width, Bounds.height, true);

			if (isMaskSet(24, 4)) {
				drawBackdrop(24, 4);
			}

			for (int i = 0; i < 3; i++) {
				// An icon is drawn once its timer is at or below 1300, so icon 0 shows at once and
				// icons 1 and 2 after 600 and 1200 ms. The timer maps to a value from fixedOne
				// down to 0, and interpValue scales that icon's orbit offset.
				if (timers[i] <= 1300) {
					if (i < 0) {
						resources[17].drawFrame(RenderUtil.graphics, i + 1, x0, y0, 0);
					} else if (i < failCount) {
						int length = timers[i] * fixedOne / 1300;
						RenderUtil.interpolate(0, 0, 650, 0, 1300, fixedOne, length);
						int shiftedTime = interpValue;

						int d0 = (orbitOffsets[i][0] * shiftedTime / fixedOne);
						int d1 = (orbitOffsets[i][1] * shiftedTime / fixedOne);
						resources[17].drawFrame(RenderUtil.graphics, i + 1, x0 + d0, y0 + d1, 0);
					}
				}
			}
		}
		if (action == 5) {
			switch (param) {
				// Element 10 leaves through element 33 at once, without waiting for the countdowns
				// to finish.
				case 10: {
					boolean flag = false;
					int arg = 33;
					activateSlotWithIndex(33, flag, false, 0);
					checkActionAllowed(9, false);
					break;
				}
			}
		}
	}

	/**
	 * Runs the cooldown panel on screen 14, with its slide in animStates[38]. Setup shows the cost
	 * from tableData[58][0], button 1 spends it, and updates count cooldownTicks down once per
	 * drawn frame.
	 */
	private static void handleCooldownEvent(int action, int param) {
		if (action == 0) {
			String text = "" + getLocalized(tableData[58][0]);
			int row = 4;
			int col = 14;
			setCellText(14, row, text, false);
		}
		if (action == 5) {
			switch (param) {
				case 1: {
					// The button is ignored while the panel slides. The cost comes off the decoded
					// score and the result is re-encoded. comboA is rebuilt from tableData rows 6
					// and 59 plus tierCurrent, with row 71 added when difficulty is 1.
					if (animStates[38] == 0) {
						int arg = tableData[58][0];
						int scoreCurrentValue = decodeValue(scoreCurrent);
						scoreCurrent = encodeValue(scoreCurrentValue - arg);

						updateFrame(9, scoreCurrent);
						refreshSlot(modeSelector);
						checkActionAllowed(3, false);
						selectPanel(4);
						int one = 1;
						boolean flag = true;
						setCellAttribute(13, one, flag, false);
						comboA = encodeValue(tableData[6][0] + tableData[59][0] + tierCurrent);
						if (difficulty == 1) {
							comboA = encodeValue(decodeValue(comboA) + tableData[71][0]);
						}

						refreshSlotMapping();
					}
					break;
				}
			}
		}
		if (action == 4) {
			// Drawing clears the latch, so the cooldown is charged frameDelta once per drawn frame
			// however many updates run between draws.
			cooldownLatched = false;
		}
		if (action == 6) {
			animStates[38] = 1;
			animValues[38][0] = -300;
		}
		if (action == 7) {
			animStates[38] = 2;
			animValues[38][0] = -1;
		}
		if (action == 2) {
			// While paused or showing results, the panel is frozen, including its slide.
			if (paused3 || resultsReady)
				return;
			switch (animStates[38]) {
				case 0:
					if (!cooldownLatched) {
						if ((cooldownTicks -= frameDelta) <= 0) {
							refreshSlotMapping();
						}
						cooldownLatched = true;
					}
					break;

				case 1:
					// The slide-in halves from -300 toward zero, truncating: -300, -150, -75, -37,
					// -18, -9, -4, -2, -1, 0.
					animValues[38][0] = animValues[38][0] / 2;
					if (animValues[38][0] == 0) {
						animStates[38] = 0;
					}
					break;

				case 2:
					// The slide-out doubles from -1 until it reaches -300 or less, which happens
					// at -512 after nine updates; the panel is then deactivated through index 38
					// and the update returns.
					animValues[38][0] = animValues[38][0] << 1;
					if (animValues[38][0] <= -300) {
						activateSlotWithIndex(38, false, false, 0);
						return;
					}
					break;
			}
		}
	}
}
