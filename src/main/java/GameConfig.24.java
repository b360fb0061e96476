/*
 * Loads numeric game tables from a resource pack, opens or seeds a persistent save record, and
 * parses a stored inbox of messages into static fields that the rest of the game shares. The
 * constructor does this in a fixed order: open the pack, read and compact every table, close the
 * pack, handle the record store, parse the messages, then reset the slot arrays and the per-screen
 * caches. hideNotify and showNotify respond to the application losing and regaining the display,
 * and hideNotify uses the player's state to decide whether pending input is reset.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public final class GameConfig extends RenderUtil implements FrameBounds {

	private static boolean keyHeld = false;
	private static boolean busy = false;
	private static int selectedIndex2 = -1;
	private static int previousState = -1;
	private static int nextState = -1;
	private static RenderBase currentSprite = null;
	static int currentSlot = -1;
	/**
	 * One row per inbox message, each holding seven strings decoded in the constructor; null when
	 * no message record exists or the record declares zero messages.
	 */
	private static String[][] entries;
	private static boolean[] textVisible;

	static boolean hasFocus;
	static int frameTick;
	static int cursorX;
	static int cursorY;

	private static int gridCols;
	private static int gridRows;
	private static int gridDepth;

	static Actor player;

	static boolean autoRepeat;
	static boolean blinking;
	static boolean animating;

	// Number of values per record in itemTable rows
	private static int recordStride;

	static RenderBase[] sprites;

	static int[][] tableData;

	/**
	 * Splits each itemTable row into records of recordStride values, but copies only the first
	 * four values of each, so recordStride must be at least 4.
	 */
	private static int[][][] itemSlots;

	private static int[][] itemTable;

	private static int[][] mapGrid;

	private static int[][] tileGrid;

	private static int[][] colorTable;

	private static int[] intSlots;

	private static int[][] enemyTable;

	private static int[][] checkpoints;

	private static int[][] levelTable2;

	private static int[][] levelTable3;

	private static int[] levelProgress;
	private static boolean[] dirtyArray;

	private static int[][] bonusTable;
	private static int[][] rewardTable;
	private static int[][] textTable;

	private static int[][] cashTable;

	private static int[][] coinTable;

	private static boolean cancelFlag;

	public static boolean debugMode2;
	private static boolean storageFull;
	private static int recordIndex;
	private static byte[][] dataBuffer;
	private static int bufferLength;

	private static short[][][] layoutData;
	private static short[][][] entryTemplates;
	private static int[] entryStamp;
	private static short[][] cellFlags;
	private static String[][] cellText;

	public static RenderBase[] activeMenus;

	private static String redeemCode;

	// --- Constructor --------------------------------------------------------

	public GameConfig(Object paramA, Object paramB) {
		// The pack must stay open until every loadData call has returned, which is why closePack
		// runs only after the last table is read.
		super(paramA, paramB);

		// Redeem code prop
		redeemCode = ((MIDlet) GloftJDMP.midlet)
				.getAppProperty("REDEEM-CODE");
		if (redeemCode != null) {
			redeemCode = redeemCode.trim();
		}

		// Load data tables
		RenderUtil.openPack("/A");
		tableData = (int[][]) RenderUtil.loadData(2);
		tableData = compactRows(tableData);
		// Subtracts a fixed offset from the first value of each of the first four rows, so the
		// table must have at least four non-empty rows.
		tableData[0][0] -= 100;
		tableData[1][0] -= 5;
		tableData[2][0] -= 20;
		tableData[3][0] -= 700;

		itemTable = (int[][]) RenderUtil.loadData(3);
		itemTable = compactRows(itemTable);

		mapGrid = (int[][]) RenderUtil.loadData(4);
		mapGrid = compactRows(mapGrid);
		// Stores the last valid index rather than the count, so a grid of 10 rows gives gridRows
		// 9; gridDepth uses the length of the first row in the same way.
		gridRows = mapGrid.length - 1;
		gridDepth = mapGrid[0].length - 1;

		tileGrid = (int[][]) RenderUtil.loadData(5);
		tileGrid = compactRows(tileGrid);
		gridCols = tileGrid.length - 1;

		colorTable = (int[][]) RenderUtil.loadData(6);
		colorTable = compactRows(colorTable);

		// The outer size follows the number of itemTable rows and the middle size is the number of
		// whole records per row, so 12 values with a stride of 4 give 3 records.
		itemSlots = new int[itemTable.length][itemTable[0].length
				/ recordStride][recordStride];
		intSlots = new int[itemTable.length];
		String[] labels = { "ANKH", "FEVER METER", "GOLD RUSH", "MONEYBAG",
				"SILVER COINS", "MOUNT" };
		for (int z = 0; z < itemTable.length; z++) {
			for (int y = 0; y < itemTable[z].length / recordStride; y++) {
				itemSlots[z][y][0] = itemTable[z][recordStride * y];
				itemSlots[z][y][1] = itemTable[z][recordStride * y + 1];
				itemSlots[z][y][2] = itemTable[z][recordStride * y + 2];
				itemSlots[z][y][3] = itemTable[z][recordStride * y + 3];
			}
		}

		enemyTable = (int[][]) RenderUtil.loadData(7);
		enemyTable = compactRows(enemyTable);

		checkpoints = (int[][]) RenderUtil.loadData(8);
		checkpoints = compactRows(checkpoints);

		// Copy columns 11..17 into columns 0..6.
		for (int y = 0; y < checkpoints.length; y++) {
			// Each row needs at least 18 columns. Copying in ascending order is correct because
			// the source columns 11 to 17 never overlap the targets 0 to 6.
			for (int x = 0; x <= 6; x++) {
				checkpoints[y][x] = checkpoints[y][x + 11];
			}
		}

		levelTable2 = (int[][]) RenderUtil.loadData(9);
		levelTable2 = compactRows(levelTable2);

		levelTable3 = (int[][]) RenderUtil.loadData(10);
		levelTable3 = compactRows(levelTable3);

		// Both arrays get one entry per levelTable3 row.
		levelProgress = new int[levelTable3.length];
		dirtyArray = new boolean[levelTable3.length];

		bonusTable = (int[][]) RenderUtil.loadData(11);
		bonusTable = compactRows(bonusTable);

		rewardTable = (int[][]) RenderUtil.loadData(12);
		rewardTable = compactRows(rewardTable);

		textTable = (int[][]) RenderUtil.loadData(1);
		textTable = compactRows(textTable);

		cashTable = (int[][]) RenderUtil.loadData(13);
		cashTable = compactRows(cashTable);

		coinTable = (int[][]) RenderUtil.loadData(14);
		coinTable = compactRows(coinTable);

		RenderUtil.closePack();

		try {

			dataBuffer = new byte[1][bufferLength];

			RecordStore globalRecordStore = null;
			recordIndex = -1;

			try {
				// Creates the store if it is absent, and an empty store is treated as the first
				// run.
				globalRecordStore = RecordStore.openRecordStore("UNO", true);
				if (globalRecordStore.getNumRecords() < 1) {
					try {
						// Writes the header to a separate store; full storage is flagged and any
						// other failure is ignored so that first-run setup continues.
						RecordStore rms2 = RecordStore.openRecordStore(
								"RMSHeader", true);
						byte[] rms2Data = buildHeaderRecord();
						rms2.addRecord(rms2Data, 0, rms2Data.length);
						rms2.closeRecordStore();
					} catch (RecordStoreFullException rsfe) {
						storageFull = true;
					} catch (Exception e) {
					}

					// resetFlags and applyRecord fill dataBuffer[0] with default data. addRecord
					// creates the first record, and setRecord(1) rewrites the same bytes under ID
					// 1, which the load branch reads back on later runs.
					recordIndex = 0;
					for (int y = 0; y < 1; y++) {
						resetFlags();
						applyRecord(0, false);

						globalRecordStore.addRecord(dataBuffer[0], 0,
								bufferLength);
						globalRecordStore.setRecord(1, dataBuffer[0], 0,
								bufferLength);
					}

				} else {
					for (int y = 0; y < 1; y++) {
						// On later runs the buffer is replaced by the stored record 1.
						dataBuffer[0] = globalRecordStore.getRecord(1);
					}

					if (recordIndex < 0) {
						recordIndex = 0;
					}
				}

				globalRecordStore.closeRecordStore();
			} catch (RecordStoreFullException rsfe) {
				// Any other failure is swallowed, which leaves dataBuffer as it was allocated.
				storageFull = true;
			} catch (Exception e) {
			}

			
			/*
			 * MESSAGES
			 */


			String messageName = "INBOXMSG";
			// The layout is a 4-byte count, then for each message one byte kept as a one-character
			// string, followed by six fields that each carry a 4-byte length prefix. For example,
			// co starts at 4, the byte moves it to 5, reading a length at 5 moves it to 9, and a
			// length of 3 ends that field at 12.
			byte[] messageBytes = RenderUtil.loadRecord(messageName);
			if (messageBytes != null) {
				int numMessages = RenderUtil.readInt(messageBytes, 0);
				if (numMessages == 0) {
					entries = null;
				} else {
					int co = 4;
					entries = new String[numMessages][];
					for (int i = 0; i < entries.length; i++) {

						entries[i] = new String[7];

						byte b = RenderUtil.readByte(messageBytes, co++);
						byte[] b1 = new byte[1];
						b1[0] = b;
						entries[i][0] = new String(b1);

						int l_a_Length = RenderUtil.readInt(messageBytes,
								co);
						co += 4;
						byte[] a = new byte[l_a_Length];
						RenderUtil.readBytes(messageBytes, co, a);
						entries[i][1] = new String(a);
						co += l_a_Length;

						int l_b_Length = RenderUtil.readInt(messageBytes,
								co);
						co += 4;
						byte[] b2 = new byte[l_b_Length];
						RenderUtil.readBytes(messageBytes, co, b2);
						entries[i][2] = new String(b2);
						co += l_b_Length;

						int l_c_Length = RenderUtil.readInt(messageBytes,
								co);
						co += 4;
						byte[] c = new byte[l_c_Length];
						RenderUtil.readBytes(messageBytes, co, c);
						entries[i][3] = new String(c);
						co += l_c_Length;

						int l_d_Length = RenderUtil.readInt(messageBytes,
								co);
						co += 4;
						byte[] d = new byte[l_d_Length];
						RenderUtil.readBytes(messageBytes, co, d);
						entries[i][4] = new String(d);
						co += l_d_Length;

						int l_e_Length = RenderUtil.readInt(messageBytes,
								co);
						co += 4;
						byte[] e = new byte[l_e_Length];
						RenderUtil.readBytes(messageBytes, co, e);
						// Only the sixth string is decoded as UTF-8, and it becomes empty if
						// decoding fails; the other strings use the platform's default encoding.
						try {
							entries[i][5] = new String(e, "UTF-8");
						} catch (Exception exc) {
							entries[i][5] = "";
						}
						co += l_e_Length;

						int l_f_Length = RenderUtil.readInt(messageBytes,
								co);
						co += 4;
						byte[] f = new byte[l_f_Length];
						RenderUtil.readBytes(messageBytes, co, f);
						entries[i][6] = new String(f);
						co += l_f_Length;
					}
				}
			} else {
				entries = null;
			}

		} catch (Exception ignored) {
		}

		// Runs even if storage or message parsing failed, because the exceptions above are
		// swallowed.
		resetSlotArrays();
		initMessageQueue();

		selectedIndex2 = 0;
		previousState = -1;
		nextState = 1;

		busy = false;
		keyHeld = true;

		// activeMenus refers to the same array object as sprites, so a change made through either
		// name is seen through both.
		activeMenus = sprites;
		layoutData = new short[73][][];
		entryTemplates = new short[73][][];
		entryStamp = new int[73];
		cellFlags = new short[73][];
		cellText = new String[73][];
		// Each of the 73 cache slots starts empty, with a stamp one frame behind
		// RenderUtil.currentFrame so that no slot matches the current frame.
		for (int i = 0; i < 73; i++) {
			layoutData[i] = null;
			entryTemplates[i] = null;
			entryStamp[i] = RenderUtil.currentFrame - 1;
			cellFlags[i] = null;
			cellText[i] = null;
		}

	}

	/**
	 * Marks the display hidden and raises cancelFlag. Input is reset and cancelFlag cleared again
	 * only when selectedIndex2 is 4, a player exists, neither autoRepeat nor blinking is set, the
	 * player's state is 3 or 4, and textVisible[28] is false; textVisible must be allocated by the
	 * time this path runs.
	 */
	public final void hideNotify() {
		setHidden(true);
		cancelFlag = true;

		if (selectedIndex2 == 4 && player != null && !autoRepeat
				&& !blinking) {
			if (player.state == 3
					|| player.state == 4) {
				if (!textVisible[28]) {
					resetInput();
					cancelFlag = false;
				}
			}
		}

	}

	/**
	 * Restores the shown state without touching cancelFlag, so a cancel raised on hide stays set
	 * until other code clears it.
	 */
	public final void showNotify() {
		setShown(true);
	}

}
