/*
 * Loads localized string tables into two slots, then adjusts them for the active font: it inserts
 * the version number, swaps spaces before punctuation for non-breaking spaces, and strips accents.
 * It maps the device locale property to a numeric index. It decides whether numbered actions may
 * run, using a lookup table, enable flags, whether Animator channel 0 is busy, and a 500 ms repeat
 * guard. It controls playback on that channel. It also packs ints, longs and version bytes
 * big-endian into per-record byte buffers, and serializes inbox messages for the record store.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Every member is static, so all callers share one copy of this state and no instance is needed to
 * use it.
 */
public final class GameConfig extends RenderUtil implements FrameBounds {
    private static int assetIndex = 0;
    private static Asset firstAsset = null;
    private static Asset secondAsset = null;
    private static Asset thirdAsset = null;
    private static Asset fourthAsset = null;
    private static Asset[] assetPair = new Asset[2];
    static int selectedIndex = -1;
    private static String[][] inboxMessages;
    static int stateId;
    static int previousStateId;
    static int menuIndex;
    static int tickCount;
    static int stateTime;
    static Tile[][] tileGrid;
    static int gridRows;
    static int gridColumns;
    static boolean isPaused;
    static boolean isDirty;
    static final int BUILD_VARIANT = 0;
    /**
     * Two string tables, one per slot; a string is found by slot and by its id masked to the range
     * 0 to 2047.
     */
    private static String[][] entries;
    /**
     * Chooses the text post-processing: 2 applies punctuation spacing plus full accent stripping,
     * and 15 applies the lighter accent stripping.
     */
    private static int fontIndex;
    /**
     * Index 0 gates ordinary actions and index 1 gates inbox actions; index 1 also decides whether
     * getSaveSlot reports anything.
     */
    private static boolean[] enabledFlags;
    /**
     * Each row holds an action id in column 0 and, in column 2, the value that checkActionAllowed
     * compares against minSlot.
     */
    private static int[][] actionTable;
    /**
     * A single timestamp shared by all four repeat-guarded actions, so a quick repeat of any of
     * them is refused, not only a repeat of the same action.
     */
    private static long lastActionTime;
    /**
     * Set together with tapActive whenever action 17, or an action mapped onto it, is checked,
     * even when the check then refuses it.
     */
    private static long lastTapTime;
    private static boolean tapActive;
    /**
     * Holds the table action of the last check that returned success.
     */
    private static int lastAction;
    /**
     * The last table value let through by checkActionAllowed; while channel 0 is playing, values
     * at or above it are refused.
     */
    private static int minSlot;
    /**
     * Becomes true when saving inbox messages fails because the record store is full.
     */
    private static boolean storageFull;
    /**
     * The record that the short accessors (readRecordValue, storeIntField, writeLong, saveRecord)
     * work on.
     */
    private static int recordIndex;
    /**
     * One byte array per record; record n is stored as RecordStore record n + 1.
     */
    private static byte[][] dataBuffer;
    /**
     * Number of 4-byte int fields that come before the 8-byte long fields in a record buffer.
     */
    private static int recordOffset;
    /**
     * How many bytes of a record buffer writeRecord writes.
     */
    private static int bufferLength;

    /**
     * Fills one slot of entries from a text pack, then applies the fixes chosen by fontIndex; slot
     * 0 must end up with more than 710 entries, because entries 392 and 710 are read without
     * bounds checks.
     */
    private static void loadLocalizedStrings(int locale, int slot) {
        String mapFile;
        // All locale values select the same pack path.
        switch (locale) {
            case 0:
            default:
                mapFile = "/4";
                break;
        }

        // The two-slot table is created on the first call; on later calls only the slot being
        // reloaded is dropped, so the other slot survives.
        if(entries == null){
            entries = new String[2][];
        } else {
            entries[slot] = null;
        }

        // Load new raw string mem
        RenderUtil.releaseTextData();
        // Text data is released before and after loading, so only one raw pack is held while its
        // strings are copied out.
        RenderUtil.loadTextPack(mapFile, slot);

        // Copy the loaded strings into the table
        int count = RenderUtil.getTextCount();
        entries[slot] = new String[count];
        for(int i = 0; i < count; i++) {
            // Text ids are offset by slot times 2048, which matches the 0x7ff mask in getStringAt:
            // slot 1, entry 5 is read as id 2053.
            entries[slot][i] = RenderUtil.readText(i + (slot << 11));
        }

        RenderUtil.releaseTextData();

        // Insert version string in place of '%'
        final int MAGIC_STRING_ID = 392;
        final int MAGIC_STRING_LANG = 0;
        
        // Always reads slot 0, whichever slot was just loaded, so loading slot 1 before slot 0
        // fails here because entries[0] is still null.
        String magic_str = getStringAt(MAGIC_STRING_ID, MAGIC_STRING_LANG);
        int index;
        // Only the first '%' is replaced: with MIDlet-Version 1.2.3, "v%" becomes "v1.2.3".
        if((index = magic_str.indexOf('%')) != -1) {
            entries[MAGIC_STRING_LANG][MAGIC_STRING_ID] = magic_str.substring(0, index)
                + ((MIDlet) GloftJDMP.instance).getAppProperty("MIDlet-Version")
                + magic_str.substring(index + 1);
        }

        // Fix punctuation spacing and strip accents, except for the excluded entries
        if(fontIndex == 2) {
            for(int i = 0; i < entries[slot].length; ++i) {
                // In slot 0, entries 706 to 718 are skipped, except 710.
                if(entries[slot][i] != null && (slot != 0 || i < 706 || i > 718 || i == 710)) {
                    entries[slot][i] = fixPunctuationSpacing(entries[slot][i]);

                    // For slot 0, the ids listed below keep their accents but still get the
                    // punctuation fix.
                    boolean doAccents = true;
                    if(slot == 0) {
                        switch(i) {
                            case 731:
                            case 700:
                            case 697:
                            case 698:
                            case 699:
                            case 701:
                            case 702:
                                doAccents = false;
                                break;
                        }
                    }

                    if(doAccents) {
                        entries[slot][i] = stripAccents(entries[slot][i]);
                    }
                }
            }
        }

        // Strip extended accents, except for the excluded entries
        if(fontIndex == 15) {
            // Same range exclusion as the fontIndex 2 pass, but here 710 is also skipped.
            for(int i = 0; i < entries[slot].length; ++i) {
                if(entries[slot][i] != null && (slot != 0 || i < 706 || i > 718)) {
                    entries[slot][i] = stripAccentsLite(entries[slot][i]);
                }
            }
        }

        // Entry 710 of the first slot never keeps accents
        if(slot == 0) {
            // Runs for every fontIndex; when fontIndex is 2 this strips 710 a second time, which
            // changes nothing because the first pass left no mapped characters.
            entries[slot][710] = stripAccents(entries[slot][710]);
        }
    }

    private static String fixPunctuationSpacing(String str) {
        final int len = str.length();
        // Starts at 1 because each mark looks at the character before it; a mark at index 0 is
        // left alone.
        for(int i = 1; i < len; ++i) {
            switch(str.charAt(i)) {
                case ',':
                case ':':
                case ';':
                case '+':
                case '-':
                case '%':
                case '?':
                case '!':
                case '.':
                    final char pre = str.charAt(i - 1);
                    if(pre == ' ') {
                        str = str.substring(0, i - 1) + (char) 160 + str.substring(i);
                    }
                    break;
            }
        }
        return str;
    }

    /**
     * Maps a fixed set of Latin-1 accented letters to their plain ASCII base, one character for
     * one character, so the length is kept. Example: "café" (é is 233) becomes "cafe". Characters
     * not listed pass through unchanged.
     */
    private static String stripAccents(String s) {
        final int len = s.length();
        for(int i = 0; i < len; ++i) {
            switch(s.charAt(i)) {
                case 192:
                case 193:
                case 194:
                    s = s.substring(0, i) + 'A' + s.substring(i + 1, len);
                    break;
                case 224:
                case 225:
                case 226:
                case 227:
                    s = s.substring(0, i) + 'a' + s.substring(i + 1, len);
                    break;
                case 200:
                case 201:
                case 202:
                case 203:
                    s = s.substring(0, i) + 'E' + s.substring(i + 1, len);
                    break;
                case 232:
                case 233:
                case 234:
                case 235:
                    s = s.substring(0, i) + 'e' + s.substring(i + 1, len);
                    break;
                case 206:
                case 207:
                    s = s.substring(0, i) + 'I' + s.substring(i + 1, len);
                    break;
                case 236:
                case 237:
                case 238:
                case 239:
                    s = s.substring(0, i) + 'i' + s.substring(i + 1, len);
                    break;
                case 212:
                    s = s.substring(0, i) + 'O' + s.substring(i + 1, len);
                    break;
                case 242:
                case 243:
                case 244:
                case 245:
                    s = s.substring(0, i) + 'o' + s.substring(i + 1, len);
                    break;
                case 217:
                case 219:
                    s = s.substring(0, i) + 'U' + s.substring(i + 1, len);
                    break;
                case 249:
                case 250:
                case 251:
                case 252:
                    s = s.substring(0, i) + 'u' + s.substring(i + 1, len);
                    break;
                case 199:
                    s = s.substring(0, i) + 'C' + s.substring(i + 1, len);
                    break;
                case 231:
                    s = s.substring(0, i) + 'c' + s.substring(i + 1, len);
                    break;
            }
        }

        return s;
    }

    /**
     * Like stripAccents, but it also folds 228, 229 and 246 and turns 167 into a non-breaking
     * space; 193 and 231 are left as they are.
     */
    private static String stripAccentsLite(String s) {
        final int len = s.length();
        for (int i = 0; i < len; ++i) {
            switch (s.charAt(i)) {
                case 192:
                case 194:
                    s = s.substring(0, i) + 'A' + s.substring(i + 1, len);
                    break;
                case 224:
                case 225:
                case 226:
                case 227:
                case 228:
                case 229:
                    s = s.substring(0, i) + 'a' + s.substring(i + 1, len);
                    break;
                case 232:
                case 233:
                case 234:
                case 235:
                    s = s.substring(0, i) + 'e' + s.substring(i + 1, len);
                    break;
                case 236:
                case 237:
                case 238:
                case 239:
                    s = s.substring(0, i) + 'i' + s.substring(i + 1, len);
                    break;
                case 212:
                    s = s.substring(0, i) + 'O' + s.substring(i + 1, len);
                    break;
                case 242:
                case 243:
                case 244:
                case 245:
                case 246:
                    s = s.substring(0, i) + 'o' + s.substring(i + 1, len);
                    break;
                case 217:
                case 219:
                    s = s.substring(0, i) + 'U' + s.substring(i + 1, len);
                    break;
                case 249:
                case 250:
                case 251:
                case 252:
                    s = s.substring(0, i) + 'u' + s.substring(i + 1, len);
                    break;
                case 199:
                    s = s.substring(0, i) + 'C' + s.substring(i + 1, len);
                    break;
                case 167:
                    s = s.substring(0, i) + (char) 160 + s.substring(i + 1, len);
                    break;
                case 200:
                case 201:
                case 202:
                case 203:
                    s = s.substring(0, i) + 'E' + s.substring(i + 1, len);
                    break;
                case 206:
                case 207:
                    s = s.substring(0, i) + 'I' + s.substring(i + 1, len);
                    break;
            }
        }

        return s;
    }

    private static String getString(int key) {
        return getStringAt(key, 0);
    }

    /**
     * Only the low 11 bits of key are used, so key 2440 reads entry 392 of the given slot.
     */
    private static String getStringAt(int key, int slot) {
        String s = entries[slot][key & 0x7ff];
        return s != null ? s.toString() : s;
    }

    private static String getLocalized(int stringId) {
        return RenderUtil.formatText(stringId, fontIndex, "\u00a0");
    }

    /**
     * Each '#' in text takes the next element of values in order, so values needs at least as many
     * elements as there are '#' characters. Example: "# of #" with {"3","5"} gives "3 of 5".
     */
    private static String fillPlaceholders(String text, String[] values, char placeholder) {
        String result = "";
        int valueNum = 0;

        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '#') {
                result += values[valueNum];
                valueNum++;
            } else {
                result += text.charAt(i);
            }
        }

        return result;
    }

    /**
     * Differs from localeIndex only for a result of 0: it returns 0 only when the property really
     * contains "EN", and -1 when it is missing or unmatched. Example: "de-DE" gives 1, "xx" gives
     * -1, "en-US" gives 0, and any exception gives 0.
     */
    private static int localeOrDefault() {
        int index = localeIndex();
        try {
            if (index == 0) {
                final String locale = System.getProperty("microedition.locale");
                return locale == null ? -1 : locale.toUpperCase().indexOf("EN") >= 0 ? index : -1;
            } else {
                return index;
            }
        } catch(Exception e){
            return 0;
        }
    }

    /**
     * VI = 16
     *
     * @return locale index
     */
    private static int localeIndex() {
        // Substring tests run in order and the first match wins, so "es-AR" gives 4 before "AR" is
        // tried; "pt-BR" reaches the "BR" test and gives 5; a missing or unmatched property gives
        // 0.
        try {
            final String locale = System.getProperty("microedition.locale");
            if (locale == null) {
                return 0;
            } else {
                final String upper = locale.toUpperCase();

                if (upper.indexOf("EN") >= 0) {
                    return 0;
                } else if (upper.indexOf("DE") >= 0) {
                    return 1;
                } else if (upper.indexOf("FR") >= 0) {
                    return 2;
                } else if (upper.indexOf("IT") >= 0) {
                    return 3;
                } else if (upper.indexOf("ES") >= 0) {
                    return 4;
                } else if (upper.indexOf("PT_BR") >= 0 || upper.indexOf("BR") >= 0) {
                    return 5;
                } else if (upper.indexOf("JA") >= 0 || upper.indexOf("JP") >= 0) {
                    return 7;
                } else if (upper.indexOf("ZH") >= 0 || upper.indexOf("CN") >= 0) {
                    return 8;
                } else if (upper.indexOf("KO") >= 0 || upper.indexOf("KP") >= 0 || upper.indexOf("KR") >= 0) {
                    return 9;
                } else if (upper.indexOf("RU") >= 0) {
                    return 10;
                } else if (upper.indexOf("PL") >= 0) {
                    return 12;
                } else if (upper.indexOf("TR") >= 0) {
                    return 11;
                } else if (upper.indexOf("CZ") >= 0) {
                    return 13;
                } else if (upper.indexOf("NL") >= 0) {
                    return 14;
                } else if (upper.indexOf("TH") >= 0) {
                    return 15;
                } else if (upper.indexOf("VI") >= 0 || upper.indexOf("VN") >= 0) {
                    return 16;
                } else if (upper.indexOf("AR") >= 0) {
                    return 17;
                } else {
                    return 0;
                }
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reports whether channel 0 is active; if Animator throws, this counts as not active.
     */
    static boolean canRead() {
        try {
            return Animator.isActive(0);
        } catch (Exception ex) {
            return false;
        }
    }

    private static void setEnabled(int action, boolean enabled) {
        enabledFlags[action] = enabled;
    }

    /**
     * Returns 0 when the action may run and -1 when it may not. Actions 20 to 29 are all handled
     * as action 17. The action must appear in actionTable, because a missing one makes
     * findTableIndex return -1 and the row lookup throws.
     */
    public static int checkActionAllowed(int action, boolean report) {
        final int ALL_RIGHT = 0;
        final int DENIED = -1;

        int tableAction = action;
        switch (action) {
            case 0:
            case 6:
            case 7:
            case 12:
            case 14:
            case 15:
            case 16:
                return DENIED;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                tableAction = 17;
                break;
            case 35:
            case 37:
            case 42:
            case 45:
            case 46:
                return DENIED;
            default:
                break;
        }

        boolean isInbox = tableAction == 13 || tableAction == 47;
        int tableIndex = actionTable[findTableIndex(tableAction)][2];
        final int check;

        // While channel 0 plays, a table value at or above minSlot is refused. Otherwise that
        // value becomes the new minSlot. Example: minSlot 3 and value 5 with playback is refused;
        // value 2 sets minSlot to 2 and goes on.
        if (minSlot <= tableIndex && canRead()) {
            check = DENIED;
        } else {
            check = minSlot = tableIndex;
        }

        // This runs before the negative and flag checks, so the tap time is recorded even for a
        // check that is refused below.
        if(tableAction == 17) {
            lastTapTime = System.currentTimeMillis();
            tapActive = true;
        }

        // A negative table value is refused, but it has already been stored in minSlot.
        if (check < 0) {
            return DENIED;
        }

        if (isInbox && !enabledFlags[1]) {
            return DENIED;
        }
        if (!isInbox && !enabledFlags[0]) {
            return DENIED;
        }

        // Ignore repeats of these actions within 500 ms
        if (tableAction == 40
                || tableAction == 31
                || tableAction == 8
                || tableAction == 33) {
            final long currentTime = System.currentTimeMillis();
            // The limit is strict: with the last accept at 1000 ms, a request at 1300 is refused
            // and one at 1500 is allowed.
            if (lastActionTime != -1L && currentTime - lastActionTime < 500L) {
                return DENIED;
            }
            lastActionTime = currentTime;
        }

        lastAction = tableAction;
        return ALL_RIGHT;
    }

    /**
     * Leaves channel 0 alone while it plays id 47; an exception during that check is ignored, and
     * the stop is then tried only if the channel is active.
     */
    private static void stopCurrent() {
        try {
            if (Animator.isActive(0) && Animator.getCurrentId(0) == 47) {
                return;
            }
        } catch (Exception e) {
        }
        if (canRead()) {
            Animator.stop(0, true);
        }
    }

    /**
     * Same id 47 guard as stopCurrent, but it stops channel 0 whenever id is zero or more, without
     * checking whether it is active.
     */
    private static void stopCurrentIfValid(int id) {
        try {
            if (Animator.isActive(0) && Animator.getCurrentId(0) == 47) {
                return;
            }
        } catch (Exception e) {
        }
        if (id < 0) {
            return;
        }
        Animator.stop(0, true);
    }

    /**
     * Unless channel 0 is playing id 47, stops every channel.
     */
    public static void stopEverything() {
        try {
            if (Animator.isActive(0) && Animator.getCurrentId(0) == 47) {
                return;
            }
        } catch (Exception e) {
        }
        Animator.stopAll();
    }
    
    /**
     * Allocates 49 slots at full volume and loads any slot that is not loaded yet. An exception
     * ends the loop silently, which leaves the later slots unloaded; a new call retries only
     * those.
     */
    private static void loadDefaults() {
        try {
            RenderUtil.openPack("/0");
            Animator.allocate(49);
            Animator.setVolume(100);
            for (int z = 0; z < 49; ++z) {
                if (!Animator.isLoaded(z)) {
                    Animator.load("/SP", z, false, 1);
                }
            }
        } catch (Exception e) {
        }

    }

    public static void onEvent(int action) {

    }

    /**
     * Linear search of column 0; returns the first matching row, or -1 when there is none.
     */
    private static int findTableIndex(int action) {
        int index = -1;
        for (int i = 0; i < actionTable.length; ++i) {
            if (actionTable[i][0] != action) {
                continue;
            }
            index = i;
            break;
        }
        return index;
    }

    /**
     * Returns the id playing on channel 0 when inbox actions are enabled, and -1 otherwise.
     */
    static int getSaveSlot() {
        return enabledFlags[1] ? Animator.getCurrentId(0) : -1;
    }

    /**
     * Does nothing when dataBuffer is null; all RecordStoreExceptions are swallowed, so a failed
     * write is silent.
     */
    private static void writeRecord(final int recordNumber) {
        RecordStore store;
        if (dataBuffer == null) {
            return;
        }
        try {
            // The true flag creates the store if it is missing, but setRecord still needs record
            // recordNumber + 1 to exist; RecordStore ids start at 1, hence the +1.
            store = RecordStore.openRecordStore("UNO", true);
            try {
                store.setRecord(recordNumber + 1, dataBuffer[recordNumber], 0, bufferLength);
            }
            finally {
                // Closing in finally keeps the store's open count balanced even when setRecord
                // throws.
                store.closeRecordStore();
            }
        }
        catch (RecordStoreException recordStoreException) {
        }
    }

    private static int readRecordValue(int offset){
        return readIntField(recordIndex, offset);
    }

    /**
     * Reads a big-endian int where offset counts 4-byte fields. Example: offset 3 reads bytes 12
     * to 15, and bytes 00 00 01 02 give 258.
     */
    private static int readIntField(int record, int offset) {
        byte[] data = dataBuffer[record];
        offset <<= 2;
        return  data[offset + 3] & 0xFF |
                (data[offset + 2] & 0xFF) << 8 |
                (data[offset + 1] & 0xFF) << 16 |
                (data[offset] & 0xFF) << 24;
    }

    private static void storeIntField(int offset, int data){
        writeIntAt(recordIndex, offset, data);
    }

    /**
     * The exact inverse of readIntField: the most significant byte goes first, at byte offset
     * times 4.
     */
    private static void writeIntAt(int index, int offset, int data) {
        byte[] dst = dataBuffer[index];
        offset <<= 2;
        dst[offset + 3] = (byte) data;
        dst[offset + 2] = (byte) (data >> 8);
        dst[offset + 1] = (byte) (data >> 16);
        dst[offset]     = (byte) (data >>> 24);
    }

    /**
     * Offsets below recordOffset are 4-byte fields; from recordOffset on, fields are 8 bytes.
     * Example: recordOffset 10 and offset 12 give byte (12 - 10) * 8 + 10 * 4 = 56.
     */
    private static long readLongField(int record, int offset) {
        offset = ((offset - recordOffset) << 3) + (recordOffset << 2);
        byte[] src = dataBuffer[record];
        long value  = src[offset + 7] & 0xFF;
        long value2 = src[offset + 6] & 0xFF;
        long value3 = src[offset + 5] & 0xFF;
        long value4 = src[offset + 4] & 0xFF;
        long value5 = src[offset + 3] & 0xFF;
        long value6 = src[offset + 2] & 0xFF;
        long value7 = src[offset + 1] & 0xFF;
        long value8 = src[offset] & 0xFF;
        // Each byte is widened to long before shifting; shifts of 32 or more on an int would wrap
        // instead of moving bits into the upper half.
        return value | value2 << 8 | value3 << 16 | value4 << 24 | value5 << 32 | value6 << 40 | value7 << 48 | value8 << 56;
    }

    public static void writeLong(int offset, long data){
        writeLongAt(recordIndex, offset, data);
    }

    /**
     * Uses the same offset mapping as readLongField and writes big-endian, so the two round-trip.
     */
    private static void writeLongAt(int index, int offset, long data) {
        offset = ((offset - recordOffset) << 3) + (recordOffset << 2);
        byte[] dst = dataBuffer[index];
        dst[offset + 7] = (byte) (data & 0xFFL);
        dst[offset + 6] = (byte) (data >> 8 & 0xFFL);
        dst[offset + 5] = (byte) (data >> 16 & 0xFFL);
        dst[offset + 4] = (byte) (data >> 24 & 0xFFL);
        dst[offset + 3] = (byte) (data >> 32 & 0xFFL);
        dst[offset + 2] = (byte) (data >> 40 & 0xFFL);
        dst[offset + 1] = (byte) (data >> 48 & 0xFFL);
        dst[offset] = (byte) (data >> 56 & 0xFFL);
    }

    /**
     * Turns MIDlet-Version into four bytes, right-aligned. Example: "1.2.3" gives {0,1,2,3} and
     * "2.0" gives {0,0,2,0}. A missing property gives all zeros. The version must have at most
     * four numeric parts, or parsing throws. Numbers above 127 wrap when cast to byte.
     */
    private static byte[] parseVersionBytes(){
        final byte[] versionBytes = new byte[4];
        int[] versionNumbers = new int[4];

        final String version;
        if ((version = RenderUtil.midlet.getAppProperty("MIDlet-Version")) != null) {
            // Parse version number into integers
            int versionNumberIndex = 0;
            int startIndex = 0;
            // Each '.' closes one number; a trailing '.' adds no part, so "1.2." is treated as two
            // numbers.
            for (int i = 0; i < version.length(); ++i){
                if(version.charAt(i) == '.' ){
                    versionNumbers[versionNumberIndex] = Integer.parseInt( version.substring(startIndex, i) );
                    startIndex = i + 1;
                    versionNumberIndex++;
                }
            }
            // Last number
            if(startIndex < version.length()){
                versionNumbers[versionNumberIndex] = Integer.parseInt( version.substring(startIndex, version.length()));
                versionNumberIndex++;
            }
            // Right align, leading bytes stay zero
            int vni = 0;
            // Leading bytes are skipped so that fewer than four parts still fill the last
            // positions.
            for( int i = 4 - versionNumberIndex; i < 4; i++){
                versionBytes[i] = (byte) versionNumbers[vni];
                vni++;
            }
        }
        return versionBytes;
    }

    /**
     * Writes the current record's buffer to the store.
     */
    public static void saveRecord() {
        writeRecord(recordIndex);
    }

    /**
     * Serializes the inbox messages: a message count, then per message its first
     * character as one byte and six length-prefixed fields.
     */
    private static void saveMessages() {
        byte[] payload;
        // With no messages, the payload is just a 4-byte count of zero.
        if(inboxMessages == null) {
            payload = new byte[4];
            RenderUtil.putInt(payload, 0, 0);
        } else {
            // The first pass sizes the buffer exactly, so any field added to the write pass must
            // also be counted here. Example: one message whose fields 1 to 6 are each 2 characters
            // long needs 4 + 1 + 6 × (4 + 2) = 41 bytes.
            int lengthCounter = 4;
            int messageCount = 0;

            for (int i = 0; i < inboxMessages.length; ++i) {
                messageCount++;
                lengthCounter += 1;
                lengthCounter += 4;
                lengthCounter += inboxMessages[i][1].length();
                lengthCounter += 4;
                lengthCounter += inboxMessages[i][2].length();
                lengthCounter += 4;
                lengthCounter += inboxMessages[i][3].length();
                lengthCounter += 4;
                lengthCounter += inboxMessages[i][4].length();
                lengthCounter += 4;
                try {
                    lengthCounter += inboxMessages[i][5].getBytes("UTF-8").length;
                } catch (Exception e) {
                    // Counts one byte to match the single blank written when UTF-8 encoding fails.
                    lengthCounter++;
                }
                lengthCounter += 4;
                lengthCounter += inboxMessages[i][6].length();
            }

            byte byteResult[] = new byte[lengthCounter];

            int b = 0;
            RenderUtil.putInt(byteResult, 0, messageCount);
            b += 4;
            for (int i = 0; i < inboxMessages.length; ++i) {
                // Only the first character of field 0 is stored, cast to one byte; each message
                // row must have at least seven fields.
                RenderUtil.putByte(byteResult, b, (byte) inboxMessages[i][0].charAt(0));
                ++b;
                RenderUtil.putInt(byteResult, b, inboxMessages[i][1].length());
                b += 4;
                RenderUtil.putBytes(byteResult, b, inboxMessages[i][1].getBytes());
                b += inboxMessages[i][1].length();
                RenderUtil.putInt(byteResult, b, inboxMessages[i][2].length());
                b += 4;
                RenderUtil.putBytes(byteResult, b, inboxMessages[i][2].getBytes());
                b += inboxMessages[i][2].length();
                RenderUtil.putInt(byteResult, b, inboxMessages[i][3].length());
                b += 4;
                RenderUtil.putBytes(byteResult, b, inboxMessages[i][3].getBytes());
                b += inboxMessages[i][3].length();
                RenderUtil.putInt(byteResult, b, inboxMessages[i][4].length());
                b += 4;
                RenderUtil.putBytes(byteResult, b, inboxMessages[i][4].getBytes());
                b += inboxMessages[i][4].length();

                // Field 5 is stored as UTF-8, a single blank if encoding fails
                byte[] encoded;
                try {
                    encoded = inboxMessages[i][5].getBytes("UTF-8");
                } catch (Exception e) {
                    encoded = new byte[1];
                    encoded[0] = (byte) ' ';
                }
                RenderUtil.putInt(byteResult, b, encoded.length);
                b += 4;
                RenderUtil.putBytes(byteResult, b, encoded);
                b += encoded.length;

                RenderUtil.putInt(byteResult, b, inboxMessages[i][6].length());
                b += 4;
                RenderUtil.putBytes(byteResult, b, inboxMessages[i][6].getBytes());
                b += inboxMessages[i][6].length();
            }
            payload = byteResult;
        }

        try {
            // A full store sets storageFull; every other failure is ignored, and the previous
            // saved data is whatever the store held before.
            RenderUtil.saveRecordStore("INBOXMSG", payload);
        } catch(RecordStoreFullException rsfe){
            storageFull = true;
        } catch (Exception e) {
        }
    }
}
