/*
 * Calls PageRenderer's static and instance URL and cookie rules directly, feeds
 * CountingInputStream from small byte arrays to check its count across reads, skips and end of
 * stream, and appends, writes and deletes records through RecordStoreAdapter to check that ids and
 * positions stay in step.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * The public calls that no job passes through on every branch: PageRenderer's URL and cookie
 * rules, CountingInputStream and RecordStoreAdapter.
 */
public class RulesTest {
    @Test
    public void urlDecodeKeepsBadEscapes() {
        // %20 and %2F decode; a pair that is not hex and a cut escape are kept as written.
        assertEquals("a b/c", PageRenderer.urlDecode("a%20b%2Fc"));
        assertEquals("%zz%4", PageRenderer.urlDecode("%zz%4"));
        assertEquals("plain", PageRenderer.urlDecode("plain"));
    }

    @Test
    public void sessionIdAndSecureLinks() throws Exception {
        PageRenderer renderer = new PageRenderer(BrowserHarness.start(), null, null, null, null, null, null, false, null, null, null, null, true);
        // The JSESSIONID value runs to the next ; or the end of the header; without that cookie
        // the result is null.
        assertEquals("abc", renderer.getSessionId("x=1; JSESSIONID=abc; Path=/"));
        assertEquals("abc", renderer.getSessionId("JSESSIONID=abc"));
        assertNull(renderer.getSessionId("other=1"));
        assertTrue(renderer.isSecureLink("OCR:fullsize:HTTPS://a"));
        assertFalse(renderer.isSecureLink("http://a"));
        // A javascript: link is as secure as the page it is on.
        assertEquals(BrowserHarness.canvas.getPageUrl().startsWith("https:"), renderer.isSecureLink("javascript:x()"));
    }

    @Test
    public void countingInputStreamCountsWhatItDelivers() throws Exception {
        CountingInputStream bytewise = new CountingInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3}), (byte) 3);
        byte[] buffer = new byte[5];
        try {
            // Offset 3 plus length 3 runs past the 5-byte buffer, so read must throw before it
            // counts anything.
            bytewise.read(buffer, 3, 3);
            throw new AssertionError("no bounds check");
        } catch (IndexOutOfBoundsException e) {
            assertEquals(0, bytewise.count);
        }
        // Asking for 4 bytes at offset 1 gets only the 3 the source holds, giving 0,1,2,3,0; the
        // next read returns -1 and adds nothing to the count.
        assertEquals(3, bytewise.read(buffer, 1, 4));
        assertArrayEquals(new byte[] {0, 1, 2, 3, 0}, buffer);
        assertEquals(-1, bytewise.read(buffer, 0, 1));
        assertEquals(3, bytewise.count);
        CountingInputStream blocks = new CountingInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3}), (byte) 0);
        // Skipped bytes are counted: 2 skipped plus 1 read make 3, and the read at the end adds
        // none.
        assertEquals(2, blocks.skip(2));
        assertEquals(3, blocks.read());
        assertEquals(-1, blocks.read());
        assertEquals(3, blocks.count);
    }

    @Test
    public void recordStoreAdapterKeepsIdsInStep() throws Exception {
        BrowserHarness.start();
        RecordStoreAdapter adapter = new RecordStoreAdapter("rules");
        assertTrue(adapter.appendRecord(new byte[] {7}));
        assertTrue(adapter.appendRecord(new byte[] {8}));
        // idAt maps a position to a record id; once the first record is deleted, the second moves
        // to position 0.
        int second = adapter.idAt(1);
        assertTrue(adapter.writeRecord(second, new byte[] {9}));
        assertArrayEquals(new byte[] {9}, adapter.readRecord(second));
        assertTrue(adapter.deleteRecord(adapter.idAt(0)));
        assertEquals(0, adapter.indexOfId(second));
        // An unknown id gives false on delete and null on read.
        assertFalse(adapter.deleteRecord(second + 100));
        assertNull(adapter.readRecord(second + 100));
        adapter.close();
        // After close, a new adapter on the same name sees the one record left.
        assertEquals(1, new RecordStoreAdapter("rules").recordCount());
    }
}
