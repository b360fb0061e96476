/*
 * Static game state plus the helpers that act on it. Each menu's entries are held in three
 * parallel tables (frameData, cellFlags, cellText) indexed by menu and entry, and the helpers
 * resize, copy and position those entries. Key and touch hints become a direction code in
 * activeCount, and masked name entry is formatted. An online panel runs through loadState and
 * loadTicks. A purchase flow runs openShop, then enterShop, then updateIap polled repeatedly, and
 * leaves through resumeGame or handleBack; these share mapLoaded, exitPending, lastState,
 * gameOver, infoRequested and adCooldown.
 */
import javax.microedition.midlet.MIDlet;

public final class GameConfig extends RenderUtil implements FrameBounds {
	private static boolean allowRepaint = true;
	private static boolean errorFlag = false;
	private static long pauseTime = -1L;
	private static long startTime = System.currentTimeMillis();
	private static boolean firstFrame = true;
	private static int frameCount = 0;
	private static int tickCount = 0;
	private static int skipCount = 0;
	private static int frameRate = 30;
	private static boolean suspended = false;
	private static String errorDetail;
	private static boolean resumePending;
	private static int lastKey = -1;
	private static int repeatKey = -1;
	private static int sleepTicks = 0;
	static int currentState = -1;
	private static boolean hasMessage;
	private static int dialogIcon;
	private static int dialogWidth;
	private static int dialogHeight;
	private static boolean[] textVisible;
	static boolean initialized;
	static Entity[] entities;
	static int stateTime;
	static int nextState;
	static Layer[] layers;
	static byte mode;
	static int offsetX;
	static int offsetY;
	static int scrollX;
	static int scrollY;
	static boolean soundEnabled;
	static boolean musicEnabled;
	static int LEVEL_COUNT;
	static int[][] levelData;
	static int currentLevel;
	static int levelProgress;
	static int SLOT_COUNT;
	static int menuIndex;
	static int menuTop;
	static int menuCount;
	static boolean menuOpen;
	static boolean menuChanged;
	static int cursorX;
	static int cursorY;
	static boolean touchEnabled;
	static boolean keysLocked;

	private static int[][] textTable;
	private static int fontIndex;
	private static String[] messageArgs;
	private static boolean loaded;
	private static int recordIndex;
	private static int targetField;
	private static int sourceField;
	private static int bestTime;
	private static int cashAmount;
	/**
	 * Indexed [menu][entry][field]; cellFlags and cellText use the same menu and entry indices,
	 * and resizeEntries keeps all three the same length per menu.
	 */
	private static short frameData[][][];
	private static short entryTemplates[][][];
	private static short cellFlags[][];
	private static String cellText[][];
	/**
	 * Scratch array filled by getFrameRect; drawEntryRow reads element 2 of it.
	 */
	private static int boardBounds[];
	static int activeCount;

	/**
	 * Indexed by field 5 of an entry in drawEntryRow; a null slot makes that method leave the
	 * entries where they are.
	 */
	public static RenderBase activeMenus[];

	/**
	 * These sentinels are compared by reference with ==, so only these exact String instances in
	 * optionLabels take the special branches.
	 */
	private static String optionYes;
	private static String optionNone;
	private static String optionSpacer;
	private static String optionDisabled;
	private static String[][] optionLabels;

	private static boolean nameEntered;
	private static String prevName;
	private static String displayName;
	private static String cursorText;
	private static int nameCursorX;
	private static int nameCursorY;
	private static int nameRow;
	private static int nameCol;
	private static boolean isExiting;
	private static int loadState;
	private static int loadTicks;

	private static int costCounter;
	private static boolean helpShown2;
	private static int pendingCode;
	private static String pendingText;
	private static int pendingMode;
	private static boolean needsResume;
	private static int lastState;
	private static boolean loopAgain;
	private static boolean exitPending;
	private static boolean mapLoaded;
	private static String currencyName;
	private static boolean buttonPressed;
	private static boolean gameOver;
	private static boolean restartFlag;
	private static boolean cancelPending;

	/**
	 * Reallocates the three parallel arrays of one menu to i entries and keeps the first min(old,
	 * i) of them; for example, 5 entries resized to 3 keep entries 0..2, and growing leaves the
	 * new slots null or 0. An unchanged length returns without allocating.
	 */
	private static void resizeEntries(int id, int i) {
		if (i == frameData[id].length) {
			return;
		}
		short ai[][] = new short[i][];
		short ai1[] = new short[i];
		String as[] = new String[i];
		for (int j = 0; j < frameData[id].length && j < i; j++) {
            ai[j] = frameData[id][j];
			ai1[j] = cellFlags[id][j];
			as[j] = cellText[id][j];
		}

		frameData[id] = ai;
		cellFlags[id] = ai1;
		cellText[id] = as;
	}

	/**
	 * Copies entry j over entry k inside the same menu i.
	 */
	private static void copyEntryWithin(int i, int j, int k) {
		copyEntry(i, i, j, k, 1);
	}

	/**
	 * Copies one entry from menu m, entry i, to menu n, entry j: the short fields into a new array
	 * sized from entryTemplates, the flag by value, and the text as a new String. A null source
	 * text leaves the destination text as it was.
	 */
	private static void copyEntry(int m, int n, int i, int j, int k) {
		for (int l = 0; l < 1; l++) {
			int i1 = i + l;
			int j1 = j + l;
			frameData[n][j1] = null;
			frameData[n][j1] = new short[entryTemplates[m][i1].length];
			for (int k1 = 0; k1 < frameData[m][i1].length; k1++) {
				frameData[n][j1][k1] = frameData[m][i1][k1];
			}

			cellFlags[n][j1] = cellFlags[m][i1];
			if (cellText[m][i1] != null) {
				cellText[n][j1] = new String(cellText[m][i1]);
			}
		}

	}

	/**
	 * Centres an entry pair on the_x. Entry j1 picks a RenderBase through field 5 and a frame
	 * through field 6. The total width is the text width of entry i1 plus a gap of 5 plus the
	 * frame width. Example: text 40 and frame 20 give k2 = 65; with the_x = 100, entry i1 starts
	 * at 68, and if boardBounds[2] is 20, entry j1 starts at 68 + 65 - 20 = 113.
	 */
	private static void drawEntryRow(int id, int i1, int j1, int the_x, int the_y) {
		int k1 = j1;
		int l1 = id;
		short word0 = frameData[id][j1][5];
		short word1 = frameData[l1][k1][6];
		RenderBase lg = activeMenus[word0];
		if (lg != null) {
			int i2 = lg.getFrameWidth(word1);
			
			lg.getFrameRect(boardBounds, word1, 0, 0, 0, false);
			
			int j2 = boardBounds[2];
			int k2 = measureCellText(id, i1) + 5 + i2;
			int l2 = the_x - k2 / 2;
			setEntryValue(id, i1, 2, l2);
			setEntryValue(id, j1, 2, l2 + k2 - j2);
		}
	}

	private static void clearPair(QueueNode pair[]) {
		pair[0] = null;
		pair[1] = null;
	}

	static void resetSelection() {
		activeCount = 0;
	}
	/**
	 * Key bits are checked in order, so later matches override earlier ones: 1 gives 1, 2 gives 3,
	 * then 8 gives 4, 4 gives 2, and 16 gives 5 over everything. Keys 1 and 8 together yield 4.
	 */
	static void updateSelection() {
		updateTimers();
		if (isKeyStateSet(1)) {
			activeCount = 1;
		} else if (isKeyStateSet(2)) {
			activeCount = 3;
		}
		if (isKeyStateSet(8)) {
			activeCount = 4;
		} else if (isKeyStateSet(4)) {
			activeCount = 2;
		}
		if (isKeyStateSet(16)) {
			activeCount = 5;
		}
	}

	private static int idleTime;

	/**
	 * idleTime sums frame times and clears activeCount once it passes 1000. While any of the four
	 * listed cells is visible, the hint regions are not checked. Otherwise each matching region
	 * sets its code and restarts the idle count, and the last match wins.
	 */
	private static void updateTimers() {
		// Resetting idleTime to 0 instead of subtracting means any time past 1000 is dropped.
		if ((idleTime += RenderUtil.frameTime) > 1000) {
			activeCount = 0;
			idleTime = 0;
		}
		if (isCellVisible(16, 14) || isCellVisible(16, 13) || isCellVisible(14, 1) || isCellVisible(15, 1)) {
			resetTimer2();
			return;
		}
		if (showHint(FrameBounds.screenBounds) || showHint(FrameBounds.flipMasks)) {
			activeCount = 1;
			idleTime = 0;
		}
		if (showHint(FrameBounds.altBounds) || showHint(FrameBounds.flipFlags)) {
			activeCount = 3;
			idleTime = 0;
		}
		if (showHint(FrameBounds.rowBounds)) {
			activeCount = 4;
			idleTime = 0;
		}
		if (showHint(FrameBounds.colBounds)) {
			activeCount = 2;
			idleTime = 0;
		}
		resetTimer2();
	}

	// When masking is on, earlier characters show as '*' and newly typed ones stay visible
	private static void formatMaskedText(String s, boolean flag) {
		if (nameEntered) {
			int i;
			boolean flag1 = false;
			// Typing that only appends (flag false and s longer than prevName) stars the old
			// length and shows the new tail plainly: prevName "ab" and s "abc" give "**c".
			// Deleting, or flag true, stars the whole string.
			if (flag || s.length() <= prevName.length()) {
				i = s.length();
			} else {
				i = prevName.length();
				flag1 = true;
			}
			if (i <= 0) {
				displayName = "";
			} else {
				displayName = "*";
			}
			for (int j = 1; j < i; j++) {
				displayName = displayName + "*";
			}

			if (flag1) {
				displayName = displayName + s.substring(prevName.length(), s.length());
			}
		} else {
			displayName = s;
		}
		// prevName must be non-null before masking is switched on, because the branch above reads
		// its length.
		prevName = s;
		// The underscore cursor is shown only while the text is shorter than nameCursorX.
		if (displayName.length() < nameCursorX) {
			cursorText = displayName + "_";
		} else {
			cursorText = displayName;
		}
	}



	private static void setPageIndex(int i) {
		// Field 19 of entry 33 is set on every call, even when the page index is unchanged and the
		// method returns early below.
		if (nameCol == 2) {
			setEntryValue(31, 33, 19, 5);
		} else {
			setEntryValue(31, 33, 19, 4);
		}
		if (i == nameRow) {
			return;
		}
		nameRow = i;
		// Page labels fill menu 31 from entry 3 onward. Sentinel labels keep the entry's existing
		// text, the disabled sentinel deactivates the entry, and any other label replaces the
		// text.
		int j = 3;
		for (int k = 0; k < optionLabels[i].length; k++) {
			String l;
			if ((l = optionLabels[i][k]) == optionYes || l == optionNone || l == optionSpacer) {
				setCellActive(31, j, true);
			} else if (l == optionDisabled) {
				setCellActive(31, j, false);
			} else {
				setCellText(31, j, l);
				setCellActive(31, j, true);
			}
			j++;
		}

		refreshPrice();
	}

	/**
	 * Takes the first visible entry from 3 onward and uses its offset j into the current page's
	 * labels. The search length comes from page 0, so the current page needs at least as many
	 * labels as page 0.
	 */
	private static void handleSelectedItem() {
		int i = 3;
		boolean flag = false;
		int j;
		for (j = 0; j < optionLabels[0].length; j++) {
			if (isCellVisible(31, i)) {
				flag = true;
				break;
			}
			i++;
		}

		if (flag) {
			String k = optionLabels[nameRow][j];
			if (k == optionNone || k == optionSpacer || k == " ") {
				setEntryValue(32, 2, 5, frameData[31][i][18]);
				setEntryValue(32, 2, 6, frameData[31][i][19]);
				setCellEnabled(32, 2, true);
				setCellHighlighted(32, 1, false);
			} else if (k == optionYes) {
				setEntryValue(32, 2, 6, 3);
				setCellEnabled(32, 2, true);
				setCellHighlighted(32, 1, false);
			} else {
				assignCellText(32, 1, k, false);
				setCellEnabled(32, 2, false);
				setCellHighlighted(32, 1, true);
			}
			// Fields 2 and 3 of the chosen entry in menu 31 are passed as the position for menu
			// 32.
			handleCountdownEvent(32, frameData[31][i][2], frameData[31][i][3]);
		}
	}

	/**
	 * Entry 36 is active only once the shown name reaches nameCursorY characters, and entry 2 is
	 * highlighted in the opposite case; with nameCursorY 3, "ab" leaves 36 inactive.
	 */
	private static void refreshPrice() {
		boolean flag = displayName.length() >= nameCursorY;
		setCellActive(31, 36, flag);
		setCellHighlighted(31, 2, !flag);
	}

	/**
	 * loadState is consumed once per call and always reset to 0. A 1 stops animation, waits 100 ms
	 * and shows the panel content if the panel is ready; a 2, set by processInput, clears
	 * isExiting. An exception from the stop or the sleep is ignored.
	 */
	private static void processLoading() {
		if (loadState == 1) {
			try {
				Animator.stopAll();
				Thread.sleep(100L);
			} catch (Exception _ex) {
			}
			if (OnlinePanel.isReady()) {
				if (loaded) {
					OnlinePanel.showLeaderboard();
				} else if (fontIndex == 15 || fontIndex == 16) {
					OnlinePanel.showMessage("LOADING...", 0);
				} else {
					OnlinePanel.showMessage(getText(113, 0), 0);
				}
				isExiting = true;
			}
		} else if (loadState == 2) {
			isExiting = false;
		}
		loadState = 0;
	}

	/**
	 * On the first tick after a reset, and on every tick while the panel state is 0 or 2, the
	 * pointer is cleared to -1 so nothing is forwarded. Pointer events 1, 2 and 3 go to down, up
	 * and move.
	 */
	private static void processInput() {
		if (++loadTicks == 1) {
			resetTimer2();
			RenderUtil.pointerX = -1;
			RenderUtil.pointerY = -1;
		}
		if (OnlinePanel.getState() == 2 || OnlinePanel.getState() == 0) {
			loadTicks = 0;
			resetTimer2();
			RenderUtil.pointerX = -1;
			RenderUtil.pointerY = -1;
		}
		int i1 = RenderUtil.pointerX;
		int j1 = RenderUtil.pointerY;
		if (RenderUtil.pointerEvent == 1) {
			OnlinePanel.pointerDown(i1, j1);
		} else if (RenderUtil.pointerEvent == 2) {
			OnlinePanel.pointerUp(i1, j1);
		} else if (RenderUtil.pointerEvent == 3) {
			OnlinePanel.pointerMove(i1, j1);
		}
		boolean flag = OnlinePanel.tick(0);
		// A true tick result schedules the exit path in the next processLoading.
		if (flag) {
			loadState = 2;
		}
	}

	private static void drawFrame() {
		if (OnlinePanel.isReady()) {
			OnlinePanel.paint(RenderUtil.graphics);
		}
	}

	private static boolean iapEnabled;
	private static boolean iapChecked;

	/**
	 * Computed once and cached; it needs both the app property "1" and platform support.
	 */
	private static boolean isIapEnabled() {
		if (!iapChecked) {
			iapChecked = true;
			iapEnabled = appPropertyEquals("IAP-EnableIAP", "1") && RenderUtil.isIapSupported();
		}
		return iapEnabled;
	}

	/**
	 * costCounter 200 is what updateIap later passes to getCoinAmount. A non-negative flag is
	 * remembered in pendingMode and switches to state 26 first; a negative flag enters the shop
	 * directly.
	 */
	private static void openShop(int flag, boolean flag1, boolean flag2) {
		costCounter = 200;
		pendingMode = flag;
		needsResume = flag1;
		mapLoaded = flag2;
		buttonPressed = false;
		if (isNotBusy()) {
			currencyName = "Cash";
		} else {
			currencyName = "Coin";
		}
		if (flag >= 0) {
			resetState(26);
		} else {
			enterShop();
		}
	}

	private static void toggleShopMode(boolean flag) {
		// Switching mapLoaded off resets lastState to -1, so the next updateIap call treats the
		// current store state as a new transition.
		if (!(mapLoaded = !mapLoaded)) {
			lastState = -1;
			exitPending = false;
		} else {
			activateSlotWithIndex(15, false, false, 0);
			activateSlotWithIndex(14, false, false, 0);
		}
		buttonPressed = flag;
		// If slot 13 is not shown yet, the method shows it and returns before the button, label
		// and layout refresh below.
		if (mapLoaded && !textVisible[13]) {
			setMessage(true, currencyName);
			resetItems();
			loadItems();
			activateSlotWithIndex(13, true, false, 0);
			return;
		}
		setMessage((boolean) (mapLoaded), currencyName);
		updateMenuButtons();
		refreshCoinLabel();
		resetItems();
		loadItems();
		setCellEnabled(55, 20, hasMessage && adCooldown > 0L);
		layoutAllRows();
	}

	private static void enterShop() {
		helpShown2 = true;
		// lastState -1 and a cleared exitPending make the first updateIap call read a fresh state
		// and run its setup branch.
		lastState = -1;
		exitPending = false;
		if (mapLoaded) {
			setMessage(true, currencyName);
			resetItems();
			loadItems();
			activateSlotWithIndex(13, true, false, 0);
			return;
		} else {
			updateIap();
			return;
		}
	}

	private static void resumeGame() {
		activateSlotWithIndex(13, false, false, 0);
		activateSlotWithIndex(15, false, false, 0);
		activateSlotWithIndex(14, false, false, 0);
		// Clearing helpShown2 stops updateIap from polling; pendingMode applies only when openShop
		// was given a non-negative mode.
		helpShown2 = false;
		if (pendingMode >= 0) {
			RenderUtil.debugLog((new StringBuffer()).append("------------ IapMgr_GameResume() --> switchState ").append(pendingMode).toString());
			resetState(pendingMode);
		}
	}

	/**
	 * Polls the store only while the shop is open and mapLoaded is off. While exitPending is set,
	 * the state is frozen at lastState, so no new transition is seen until handleBack,
	 * submitPending or state 7 clears it.
	 */
	private static void updateIap() {
		if (!helpShown2) {
			return;
		}
		if (mapLoaded) {
			return;
		}
		do {
			loopAgain = false;
			int i = lastState;
			if (!exitPending) {
				i = RenderUtil.getIapState();
			}
			// On a change, the first switch tears down the UI of the old state and the second sets
			// up the new one.
			if (i != lastState) {
				switch (lastState) {
				case 1:
					if (i != 12) {
						resetMenu();
					}
					break;

				case 3: // '\003'
					activateSlotWithIndex(15, false, false, 0);
					break;

				case 7: // '\007'
					activateSlotWithIndex(15, false, false, 0);
					activateSlotWithIndex(14, false, false, 0);
					break;

				case 9: // '\t'
					resetMenu();
					break;

				case 2: // '\002'
				case 8: // '\b'
					if (i != 7) {
						activateSlotWithIndex(14, false, false, 0);
					}
					break;

				case 12:
					resetMenu();
					break;
				}
				switch (i) {
				case 0: // '\0'
					String s = RenderUtil.getIapTarget(fontIndex != 18 ? fontIndex : 0);
					RenderUtil.startIap(s);
					// Starting a purchase asks the loop to poll again at once within the same
					// call.
					loopAgain = true;
					break;

				case 1: // '\001'
					enqueueMessage(4, getText(683, 0));
					break;

				case 2: // '\002'
					exitPending = true;
					activateSlotWithIndex(13, false, false, 0);
					activateSlotWithIndex(15, true, false, 0);
					break;

				case 6: // '\006'
				case 10: // '\n'
					// Coming straight from -1 with gameOver set means the check is cancelled
					// quietly and no item list is built.
					if (lastState == -1 && gameOver) {
						gameOver = false;
						RenderUtil.releaseIap();
						RenderUtil.cancelIapCheck();
						adCooldown = 0L;
						break;
					}
					gameOver = false;
					infoRequested = true;
					exitPending = true;
					loadCashBalance();
					setMessage(false, null);
					resetItems();
					if (!textVisible[13]) {
						activateSlotWithIndex(13, true, false, 0);
					}
					loadItems();
					layoutAllRows();
					setCellEnabled(55, 20, false);
					int j = RenderUtil.getItemCount("Coin");
					int k = RenderUtil.getItemCount("Cash");
					if (isCashExcluded()) {
						k = 0;
					}
					// Counts the choices as every Coin item plus one for Cash when any exists: 2
					// Coin and 3 Cash give 3. Zero means the error dialog.
					int l = j + (k <= 0 ? 0 : 1);
					if (l == 0) {
						adCooldown = 0L;
						restartFlag = true;
						gameOver = false;
						infoRequested = false;
						String s1 = getStatusMessage(-7);
						enqueueMessageWithTitle(0, s1, 11, getText(687, 0));
					}
					break;

				case 8: // '\b'
				case 3: // '\003'
					exitPending = true;
					String s1 = getStatusMessage(RenderUtil.getIapError());
					enqueueMessageWithTitle(0, s1, 9, getText(687, 0));
					break;

				case 9: // '\t'
					setMessage(false, null);
					resetItems();
					activateSlotWithIndex(13, true, false, 0);
					enqueueMessage(4, getText(679, 0));
					break;

				case 7: // '\007'
					exitPending = false;
					String s2 = RenderUtil.getPurchasedCurrency();
					int i1 = 0;
					RenderUtil.getPurchasedItem();
					RenderUtil.confirmPurchase();
					if (s2.equals("Cash")) {
						// A Cash purchase copies sourceField into targetField of the current
						// record; a Coin purchase adds getCoinAmount(costCounter) to the encoded
						// cashAmount.
						int j2 = encodeField(readField(recordIndex, sourceField));
						writeField(targetField, j2);
						writeRecord(recordIndex);
					}
					if (s2.equals("Coin")) {
						i1 = (int) RenderUtil.getCoinAmount(costCounter);
					}
					cashAmount = encodeField(decodeField(cashAmount) + i1);
					writeField(10, cashAmount);
					writeRecord(recordIndex);
					syncProfile();
					refreshHud();
					dialogWidth = 30;
					dialogIcon = 6;
					dialogHeight = 18;
					String s3 = getText(839, 0);
					if (s2.equals("Coin")) {
						int k2 = RenderUtil.getPurchasedItem() - 1;
						// The icon is the purchased item minus 1, forced to 0 outside 0..5; item 3
						// gives icon 2, and item 0 or 7 gives 0.
						if (k2 < 0 || k2 >= 6) {
							k2 = 0;
						}
						dialogWidth = 34;
						dialogIcon = k2;
						dialogHeight = 34;
						s3 = (new StringBuffer()).append("").append(i1).toString();
					}
					enqueueMessage(7, s3);
					break;

				case 11: // '\013'
					exitPending = true;
					String s4 = getStatusMessage(RenderUtil.getIapError());
					enqueueMessageWithTitle(0, s4, 11, getText(687, 0));
					break;

				case 12: // '\f'
					if (lastState != 1) {
						enqueueMessage(4, getText(683, 0));
					}
					break;
				}
				lastState = i;
				// In a do-while, continue jumps to the loopAgain test, so the loop repeats only
				// when state 0 asked for it.
				continue;
			}
			// With no transition, states 6 and 10 finish a pending check only when both gameOver
			// and infoRequested are set.
			switch (i) {
			case 6: // '\006'
			case 10: // '\n'
				if (gameOver && infoRequested) {
					gameOver = false;
					exitPending = false;
					RenderUtil.cancelIapCheck();
					adCooldown = 0L;
				}
				break;
			}
		} while (loopAgain);
	}

	private static boolean infoRequested;

	/**
	 * Checked in priority order: undo the shop-mode toggle, then resume the game, else just clear
	 * exitPending so polling resumes.
	 */
	private static void handleBack() {
		if (buttonPressed) {
			toggleShopMode(false);
			return;
		} else {
			if (needsResume) {
				resumeGame();
				return; 
			} else {
				exitPending = false;
				return;
			}
		}
	}

	private static String statusText = "noerror";

	/**
	 * Codes -1 to -10 map to their own texts, -3 and -8 give an empty string, and every other code
	 * gets the generic text.
	 */
	private static String getStatusMessage(int i) {
		switch (i) {
		case -10: 
			return getText(781, 0);

		case -9:
			return getText(780, 0);

		case -8:
			return "";

		case -7:
			return getText(779, 0);

		case -6:
			return getText(778, 0);

		case -5:
			return getText(777, 0);

		case -4:
			return getText(776, 0);

		case -3:
			return "";

		case -2:
			return getText(775, 0);

		case -1:
			return getText(774, 0);
		}
		
		return getText(685, 0);

	}

	/**
	 * Clearing exitPending lets updateIap read the store state again after the submit.
	 */
	private static void submitPending() {
		RenderUtil.submitPurchase(pendingCode, pendingText);
		exitPending = false;
	}

	/**
	 * Coin codes win; Cash is consulted only when no Coin item has a non-empty code.
	 */
	private static String findPreferredPayment() {
		String s = findFirstPaymentValue("Coin");
		if ("".equals(s)) {
			s = findFirstPaymentValue("Cash");
		}
		return s;
	}

	/**
	 * Returns the first code that is neither null nor empty, or "" when there is none.
	 */
	private static String findFirstPaymentValue(String s) {
		int i = RenderUtil.getItemCount(s);
		for (int j = 0; j < i; j++) {
			String s1;
			if ((s1 = RenderUtil.getItemCode(j, s)) != null && !"".equals(s1)) {
				if ("cc_2d".equals(s1)) {
					return "cc_2d";
				} else {
					return s1;
				}
			}
		}

		return "";
	}

	private static String findFirstNonEmptyValue(String s) {
		int i = RenderUtil.getItemCount(s);
		for (int j = 0; j < i; j++) {
			String s1;
			if ((s1 = RenderUtil.getItemLabel(j, s)) != null && s1 != "") {
				return s1;
			}
		}

		return "";
	}

	/**
	 * A missing property matches only a null expected value.
	 */
	private static boolean appPropertyEquals(String s, String s1) {
		String s2;
		if ((s2 = ((MIDlet) GloftJDMP.instance).getAppProperty(s)) == null) {
			if (s1 == null) {
				return true;
			}
			return false;
		}
		return s2.equals(s1);
	}

	private static int costValue2;
	private static int costKind;
	private static int costTarget;

	/**
	 * Kind 1 shows the cash shortfall. Otherwise the shortfall is j minus the decoded bestTime: j
	 * 50 and a decoded 30 put "20" in place of '#'. When not busy, only that message is sent, with
	 * id 15; otherwise a second sentence is added with the converted amount from findHitCell, and
	 * id 13 is used.
	 */
	private static void showCostPrompt(boolean flag, int i, int j, int k, int l) {
		cancelPending = flag;
		costKind = k;
		costTarget = l;
		checkActionAllowed(2, false);
		if (i == 1) {
			showCashPrompt(j);
			return;
		}
		if (isNotBusy()) {
			String s = getText(807, 0);
			messageArgs[0] = (new StringBuffer()).append("").append(j - decodeField(bestTime)).toString();
			enqueueMessageWithId(0, fillPlaceholders(s, messageArgs, '#'), 15);
			return;
		}
		int i1 = j - decodeField(bestTime);
		costValue2 = findHitCell(i1, textTable, -1);
		String s1 = getText(807, 0);
		messageArgs[0] = (new StringBuffer()).append("").append(i1).toString();
		String s2 = fillPlaceholders(s1, messageArgs, '#');
		String s3 = getText(847, 0);
		messageArgs[0] = (new StringBuffer()).append("").append(costValue2).toString();
		String s4 = fillPlaceholders(s3, messageArgs, '#');
		enqueueMessageWithId(1, (new StringBuffer()).append(s2).append(" ").append(s4).toString(), 13);
	}

	/**
	 * The shortfall is i minus the decoded cash balance, followed by a fixed suffix text, with id
	 * 14.
	 */
	private static void showCashPrompt(int i) {
		String s = getText(846, 0);
		messageArgs[0] = (new StringBuffer()).append("").append(i - decodeField(cashAmount)).toString();
		String s1 = fillPlaceholders(s, messageArgs, '#');
		enqueueMessageWithId(1, (new StringBuffer()).append(s1).append(" ").append(getText(695, 0)).toString(), 14);
	}

	private static long adCooldown;

	/**
	 * Negative cooldowns are stored as 0, and the cooldown is also 0 when there are no Coin items.
	 */
	private static long loadCashBalance() {
		if ((adCooldown = RenderUtil.getAdCooldown()) <= 0L) {
			adCooldown = 0L;
		}
		if (RenderUtil.getItemCount("Coin") == 0) {
			adCooldown = 0L;
		}
		return adCooldown;
	}

	/**
	 * Pads single digits: 7 gives "07" and 12 gives "12".
	 */
	private static String formatTwoDigits(long l) {
		if (l <= 9L) {
			return (new StringBuffer()).append("0").append(l).toString();
		} else {
			return (new StringBuffer()).append("").append(l).toString();
		}
	}
}
