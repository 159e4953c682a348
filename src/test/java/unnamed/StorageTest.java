/*
 * Calls RecordStorage and ResourceLoader directly, on the record stores and fonts of a launched
 * game. It covers the five-int state record, text records by index, text wrapping by symbol and by
 * width, and the append and remove helpers for byte arrays.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** RecordStorage and ResourceLoader, on the phone's record stores and fonts. */
public class StorageTest extends Handset {
    @BeforeClass
    public static void launch() {
        start("memory");
    }

    @Test
    public void stateFirstLoadSeedsZerosAndAShortRecordIsReset() throws Exception {
        RecordStorage storage = new RecordStorage();
        // storeName points loadState at the "state" store used only here, and the first load gives
        // five zeros.
        storage.storeName = "state";
        assertArrayEquals(new int[5], storage.loadState());
        storage.saveState(1, 2, 3, 4, 5);
        // saveState reads back in argument order.
        assertArrayEquals(new int[]{1, 2, 3, 4, 5}, storage.loadState());
        RecordStore store = RecordStore.openRecordStore("state", false);
        assertEquals(1, store.getNumRecords());
        // A 3-byte record is too short for five ints, so loadState returns zeros and rewrites the
        // record at 20 bytes, five 4-byte ints.
        store.setRecord(1, new byte[3], 0, 3);
        store.closeRecordStore();
        assertArrayEquals(new int[5], storage.loadState());
        store = RecordStore.openRecordStore("state", false);
        assertEquals(20, store.getRecordSize(1));
        store.closeRecordStore();
    }

    @Test
    public void textRecordsOverwriteOrAppend() throws Exception {
        RecordStorage storage = new RecordStorage();
        storage.open("texts");
        assertFalse(storage.hasRecord(1));
        assertEquals("", storage.readText(1));
        // Writing record 1 twice overwrites it. Writing index 7 into a store of one record
        // appends, so "x" lands in record 2 and record 3 stays absent.
        storage.writeText(1, "12");
        storage.writeText(1, "34");
        storage.writeText(7, "x");
        assertEquals("34", storage.readText(1));
        assertEquals("x", storage.readText(2));
        assertTrue(storage.hasRecord(2));
        assertFalse(storage.hasRecord(3));
        storage.close();
    }

    @Test
    public void wrapBreaksAtTheSymbolAndBeforeTheWidth() {
        // The text breaks at each '#', and the trailing '#' adds no empty line.
        assertArrayEquals(new String[]{"ab", "cd"}, ResourceLoader.wrapText("ab#cd#", 100, "#"));
        String text = "我我我我我我我我我我我我我我我我我我我我";
        // With no symbol, twenty equal characters break by width alone. Each line is under 50
        // pixels, and the joined lines give back the text.
        String[] lines = ResourceLoader.wrapText(text, 50, null);
        assertTrue(lines.length > 1);
        StringBuilder all = new StringBuilder();
        for (String line : lines) {
            assertTrue(line, ResourceLoader.smallFont.stringWidth(line) < 50);
            all.append(line);
        }
        assertEquals(text, all.toString());
        // null text gives null.
        assertNull(ResourceLoader.wrapText(null, 50, "#"));
    }

    @Test
    public void appendAndRemoveAtTheEdges() {
        byte[] a = {1};
        byte[] b = {2};
        // On null, appendArray makes a one-element array. On an array it returns a longer one and
        // leaves the old array at length 1.
        byte[][] one = ResourceLoader.appendArray(null, a);
        assertArrayEquals(new byte[][]{a}, one);
        byte[][] two = ResourceLoader.appendArray(one, b);
        assertArrayEquals(new byte[][]{a, b}, two);
        assertEquals(1, one.length);
        // removeArrayElement gives null for a null array, for removing the only element, and for
        // index 2 of a length-2 array.
        assertNull(ResourceLoader.removeArrayElement(null, 0));
        assertNull(ResourceLoader.removeArrayElement(one, 0));
        assertNull(ResourceLoader.removeArrayElement(two, 2));
        // Removing index 1 keeps a at 0, and removing 0 shifts b down to 0.
        assertSame(a, ResourceLoader.removeArrayElement(two, 1)[0]);
        assertSame(b, ResourceLoader.removeArrayElement(two, 0)[0]);
        // A 128-slot array grows so that b lands at index 128.
        byte[][] many = new byte[128][];
        assertSame(b, ResourceLoader.appendArray(many, b)[128]);
    }
}
