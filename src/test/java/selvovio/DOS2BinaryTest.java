/*
 * Builds small load files from byte groups in a temporary folder and checks how DOS2Binary sorts
 * them into categories, lists their segments and fails on alien or corrupt input. The byte groups
 * and write are shared with BinaryCheckTest and CheckerFrameTest.
 */
package selvovio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DOS2BinaryTest {
    /** Segments at 0600-0601, the RUN vector, the INIT vector and both vectors. */
    static final int[] DATA = {0x00, 0x06, 0x01, 0x06, 1, 2}, RUN = {0xE0, 0x02, 0xE1, 0x02, 0, 6},
            INIT = {0xE2, 0x02, 0xE3, 0x02, 0, 6}, BOTH = {0xE0, 0x02, 0xE3, 0x02, 0, 6, 0, 6}, HEADER = {0xFF, 0xFF};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Joins byte groups into one file. */
    static File write(File f, int[]... parts) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // ByteArrayOutputStream.write keeps only the low eight bits of each int.
        for (int[] part : parts) for (int b : part) out.write(b);
        Files.write(f.toPath(), out.toByteArray());
        return f;
    }

    private DOS2Binary analyze(int[]... parts) throws Exception {
        DOS2Binary dtb = new DOS2Binary(write(tmp.newFile(), parts).getPath());
        dtb.analyzeFromFile();
        return dtb;
    }

    /**
     * The holder hands back the instance that threw, so its listing can be checked after the
     * failure.
     */
    private DOS2BinaryException failure(DOS2Binary[] holder, int[]... parts) throws Exception {
        holder[0] = new DOS2Binary(write(tmp.newFile(), parts).getPath());
        try {
            holder[0].analyzeFromFile();
        } catch (DOS2BinaryException e) {
            return e;
        }
        fail("analysis passed");
        // Never reached, because fail throws.
        return null;
    }

    private void assertCategory(DOS2Binary dtb, boolean monolithic, boolean withInit, boolean hasInit) {
        assertEquals(monolithic, dtb.isMonolithic());
        assertEquals(withInit, dtb.isPlTurboROMCompatible());
        assertEquals(hasInit, dtb.hasInitSegment());
    }

    @Test
    public void categories() throws Exception {
        assertCategory(analyze(HEADER, DATA, RUN), true, false, false);
        assertCategory(analyze(HEADER, DATA), true, false, false);
        // One data, one INIT and one RUN segment, so this file falls in the second category.
        assertCategory(analyze(HEADER, DATA, INIT, RUN), false, true, true);
        // The second FF FF header before BOTH is skipped, and BOTH alone counts as both RUN and
        // INIT.
        assertCategory(analyze(HEADER, DATA, HEADER, BOTH), false, true, true);
        assertCategory(analyze(HEADER, DATA, DATA, RUN), false, false, false);
        // Two RUN segments rule out both categories.
        assertCategory(analyze(HEADER, DATA, RUN, RUN), false, false, false);
        // Two data segments rule out both categories, but an INIT segment is present.
        assertCategory(analyze(HEADER, DATA, INIT, DATA, INIT), false, false, true);
        assertArrayEquals(new String[]{"  0600-0601      2 DATA", "  02E0-02E1      2 RUN", "  02E2-02E3      2 INIT", "  02E0-02E3      4 RUN+INIT"},
                analyze(HEADER, DATA, RUN, INIT, BOTH).getListing());
    }

    @Test
    public void alienAndCorrupt() throws Exception {
        DOS2Binary[] dtb = new DOS2Binary[1];
        assertTrue(failure(dtb, new int[]{0xFF}).isAlien());
        assertTrue(failure(dtb, new int[]{0xFF, 0xFE}, DATA).isAlien());
        assertFalse(failure(dtb, HEADER).isAlien());
        // Three bytes cannot hold a segment header.
        assertFalse(failure(dtb, HEADER, new int[]{0x00, 0x06, 0x01}).isAlien());
        // A trailing header leaves pos at the end of the file, which reads as a cut-short segment
        // header.
        assertFalse(failure(dtb, HEADER, DATA, HEADER).isAlien());
        // An end of 0600 below a start of 0601 is corrupt.
        assertFalse(failure(dtb, HEADER, new int[]{0x01, 0x06, 0x00, 0x06, 0}).isAlien());
        DOS2BinaryException e = failure(dtb, HEADER, DATA, new int[]{0x00, 0x07, 0x02, 0x07, 1});
        assertFalse(e.isAlien());
        assertEquals("Segment 0700-0702 has 1 of its 3 data bytes", e.toString());
        // The first DATA segment was recorded before the failing one.
        assertArrayEquals(new String[]{"  0600-0601      2 DATA"}, dtb[0].getListing());
    }
}
