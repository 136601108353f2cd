/*
 * Runs BinaryCheck end to end on files built in a temporary folder, collecting every log line in a
 * list through ListLogger. Each test checks the per-file lines, the listing lines and the closing
 * totals line. config turns on every extension and every report, so each test switches off only
 * what it tests. The tests cover single-file, single-directory and tree input, copying with
 * duplicate names, stopping mid-run, and path errors thrown as IOException.
 */
package selvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static selvovio.DOS2BinaryTest.DATA;
import static selvovio.DOS2BinaryTest.HEADER;
import static selvovio.DOS2BinaryTest.INIT;
import static selvovio.DOS2BinaryTest.RUN;
import static selvovio.DOS2BinaryTest.write;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BinaryCheckTest {
    private static final String SEP = File.separator;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared by ListLogger and lastLine; JUnit builds a new instance for each test, so each test
     * starts with an empty log.
     */
    private final List<String> log = new ArrayList<>();

    private class ListLogger implements CheckerLogger {
        public void addLine(String line) { log.add(line); }
        public void addLines(String[] lines) { log.addAll(List.of(lines)); }
        public void impulse() { }
    }

    private SelvoVioConfig config(File input, int inputType) {
        SelvoVioConfig cfg = new SelvoVioConfig();
        cfg.checkXEX = cfg.checkCOM = cfg.checkBIN = cfg.checkOBJ = true;
        cfg.reportAlien = cfg.reportCorrupt = cfg.reportMonolithic = cfg.reportMonolithicWithInit = true;
        cfg.reportSegmentedWithoutInit = cfg.reportSegmented = true;
        cfg.filespec = input.getPath();
        cfg.inputType = inputType;
        // With this set, listing lines appear only after corrupt files; tests that want them for
        // other files clear it.
        cfg.listingOnlyForCorrupt = true;
        return cfg;
    }

    private File monolithic(File f) throws Exception {
        f.getParentFile().mkdirs();
        return write(f, HEADER, DATA, RUN);
    }

    private String lastLine() {
        return log.get(log.size() - 1);
    }

    @Test
    public void singleFileWithListing() throws Exception {
        File f = monolithic(tmp.newFile("game.xex"));
        SelvoVioConfig cfg = config(f, SelvoVioConfig.INPUT_FILE);
        cfg.listingOnlyForCorrupt = false;
        new BinaryCheck(cfg, new ListLogger()).check();
        // The log order is: the input path made absolute, then the file line, then one listing
        // line per segment.
        assertEquals(List.of(f.getAbsolutePath(), f.getPath() + ", MONOLITHIC", "  0600-0601      2 DATA", "  02E0-02E1      2 RUN"), log.subList(0, 4));
        assertTrue(lastLine().startsWith("Total: 1, Alien: 0, Corrupt: 0, Monolithic: 1,"));
    }

    @Test
    public void treeWithFilters() throws Exception {
        File root = tmp.getRoot();
        // Three bytes without the FF FF header make this file alien.
        write(new File(root, "a.xex"), new int[]{1, 2, 3});
        new File(root, "sub" + SEP + "deep").mkdirs();
        // After the header and DATA, offset 8 leaves only two bytes, too few for a four-byte
        // segment header, so the file is corrupt.
        write(new File(root, "sub" + SEP + "B.XEX"), HEADER, DATA, new int[]{0, 7});
        monolithic(new File(root, "sub" + SEP + "deep" + SEP + "c.COM"));
        write(new File(root, "d.obj"), HEADER, DATA, INIT);
        write(new File(root, "e.xex"), HEADER, DATA, DATA);
        write(new File(root, "f.xex"), HEADER, DATA, INIT, DATA);
        monolithic(new File(root, "g.bin"));
        SelvoVioConfig cfg = config(root, SelvoVioConfig.INPUT_TREE);
        cfg.checkBIN = false;
        cfg.reportSegmentedWithoutInit = false;
        new BinaryCheck(cfg, new ListLogger()).check();
        assertTrue(log.contains("a.xex, ALIEN, File does not start with the FF FF header"));
        assertTrue(log.contains("sub" + SEP + "B.XEX, CORRUPT, Segment header cut short at offset 8"));
        assertTrue(log.contains("  0600-0601      2 DATA"));
        assertTrue(log.contains("sub" + SEP + "deep" + SEP + "c.COM, MONOLITHIC"));
        assertTrue(log.contains("d.obj, MONOLITHIC WITH INIT"));
        assertTrue(log.contains("f.xex, SEGMENTED"));
        // Eight lines: the root path, a.xex, B.XEX with its listing line, c.COM, d.obj, f.xex and
        // the totals; e.xex writes nothing because its category is switched off.
        assertEquals(8, log.size());
        // Total is 6 because g.bin is skipped with checkBIN off. The category counts add up to 5,
        // so e.xex, with two data segments and no INIT segment, is counted only in Total.
        assertEquals("Total: 6, Alien: 1, Corrupt: 1, Monolithic: 1, Monolithic with INIT segment: 1, Segmented without INIT segment: 0, Segmented: 1", lastLine());
    }

    /** Files in subdirectories are left out, whichever order the directory lists its entries in. */
    @Test
    public void singleDirectory() throws Exception {
        File root = tmp.getRoot();
        for (String name : new String[]{"a", "b", "c", "d", "e", "f", "aa/g", "sub/h", "zz/i"})
            monolithic(new File(root, name + ".xex"));
        new BinaryCheck(config(root, SelvoVioConfig.INPUT_DIR), new ListLogger()).check();
        assertTrue(lastLine(), lastLine().startsWith("Total: 6, Alien: 0, Corrupt: 0, Monolithic: 6,"));
    }

    @Test
    public void copyRenamesDuplicatesAndDeletesOriginals() throws Exception {
        File in = tmp.newFolder("in"), out = tmp.newFolder("out");
        // The same name appears in two directories of the tree, so the second copy gets a numbered
        // suffix, GAME_0002.XEX.
        File first = monolithic(new File(in, "GAME.XEX")), second = monolithic(new File(in, "x" + SEP + "GAME.XEX"));
        SelvoVioConfig cfg = config(in, SelvoVioConfig.INPUT_TREE);
        cfg.copyFiles = true;
        cfg.copyDirectory = out.getPath();
        cfg.deleteOriginalFiles = true;
        new BinaryCheck(cfg, new ListLogger()).check();
        assertTrue(new File(out, "monolithic" + SEP + "GAME.XEX").isFile());
        assertTrue(new File(out, "monolithic" + SEP + "GAME_0002.XEX").isFile());
        // The segmented directory exists even though no segmented file was copied.
        assertTrue(new File(out, "segmented").isDirectory());
        assertFalse(first.exists() || second.exists());
    }

    @Test
    public void stopEndsTheRun() throws Exception {
        File root = tmp.getRoot();
        for (String name : new String[]{"a", "b", "c"}) monolithic(new File(root, name + ".xex"));
        // A one-element array, so the anonymous logger can reach the check, which is not yet
        // assigned when the logger is built.
        BinaryCheck[] check = new BinaryCheck[1];
        check[0] = new BinaryCheck(config(root, SelvoVioConfig.INPUT_TREE), new ListLogger() {
            @Override
            public void addLine(String line) {
                super.addLine(line);
                // Stops after the first file line, so log.get(2) is the stop marker, following the
                // root path and that one file.
                if (line.endsWith("MONOLITHIC")) check[0].requestStop();
            }
        });
        check[0].check();
        assertEquals("-- STOP REQUESTED --", log.get(2));
        assertTrue(lastLine().startsWith("Total: 1,"));
    }

    @Test
    public void wrongPaths() throws Exception {
        File dir = tmp.newFolder(), file = tmp.newFile();
        // Each path error is an IOException whose message ends with the given text.
        assertError("' does not specify a file", config(dir, SelvoVioConfig.INPUT_FILE));
        assertError("' does not specify a directory", config(file, SelvoVioConfig.INPUT_DIR));
        SelvoVioConfig cfg = config(dir, SelvoVioConfig.INPUT_TREE);
        cfg.copyFiles = true;
        cfg.copyDirectory = new File(dir, "missing").getPath();
        assertError("' does not exist", cfg);
    }

    private void assertError(String message, SelvoVioConfig cfg) throws Exception {
        try {
            new BinaryCheck(cfg, new ListLogger()).check();
            // Reached only when check returns without throwing.
            fail("no error");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith(message));
        }
    }
}
