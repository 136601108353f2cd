/*
 * Drives the real window: it saves settings into a temporary home directory, starts the program
 * and checks that the window restored them. It then runs one check by clicking Process and tries
 * the clipboard and clear buttons. Every read of or click on a Swing component goes through onEdt,
 * so it runs on the event dispatch thread while the test thread waits.
 */
package selvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Needs a display: .ci/run runs it under xvfb-run. */
public class CheckerFrameTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * invokeAndWait blocks until the task has run; get then returns its result, or throws its
     * exception wrapped in an ExecutionException.
     */
    private static <T> T onEdt(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        EventQueue.invokeAndWait(future);
        return future.get();
    }

    /**
     * Searches depth-first in component order, testing each child before its descendants, and
     * returns the first match or null.
     */
    private static Component find(Container c, Predicate<Component> match) {
        for (Component child : c.getComponents()) {
            if (match.test(child)) return child;
            Component found = child instanceof Container ? find((Container)child, match) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static AbstractButton button(Container c, String text) {
        return (AbstractButton)find(c, x -> x instanceof AbstractButton && text.equals(((AbstractButton)x).getText()));
    }

    @Test
    public void restoresSettingsThenRunsAndKeepsTheLog() throws Exception {
        // Points the persistence file at the temporary folder, so the saved settings never touch
        // the real home directory.
        System.setProperty("user.home", tmp.getRoot().getPath());
        File game = DOS2BinaryTest.write(tmp.newFile("game.xex"), DOS2BinaryTest.HEADER, DOS2BinaryTest.DATA);
        SelvoVioConfig saved = new SelvoVioConfig();
        saved.checkXEX = saved.reportMonolithic = saved.deleteOriginalFiles = true;
        saved.filespec = game.getPath();
        saved.inputType = SelvoVioConfig.INPUT_FILE;
        saved.copyDirectory = "copies";
        SelvoVio.savePersistenceData(saved);

        CheckerFrame.main(new String[0]);
        CheckerFrame frame = onEdt(() -> {
            for (Frame f : Frame.getFrames()) if (f instanceof CheckerFrame && f.isVisible()) return (CheckerFrame)f;
            return null;
        });
        SelvoVioConfig cfg = onEdt(frame::getConfig);
        assertEquals(game.getPath(), cfg.filespec);
        assertEquals(SelvoVioConfig.INPUT_FILE, cfg.inputType);
        assertEquals("copies", cfg.copyDirectory);
        // Flags left unset in the saved config must come back false, listingOnlyForCorrupt
        // included.
        assertTrue(cfg.checkXEX && !cfg.checkCOM && cfg.reportMonolithic && !cfg.reportAlien && cfg.deleteOriginalFiles && !cfg.listingOnlyForCorrupt);

        JTextArea log = (JTextArea)find(frame.getContentPane(), x -> x instanceof JTextArea);
        AbstractButton process = button(frame.getContentPane(), "Process");
        onEdt(() -> { process.doClick(); return null; });
        // Polls every 50 ms, for up to about five seconds, until Process is enabled again.
        for (int i = 0;i < 100 && !onEdt(process::isEnabled);i++) Thread.sleep(50);
        String text = onEdt(log::getText);
        // The listing follows the file line because the restored config has listingOnlyForCorrupt
        // off.
        assertTrue(text, text.contains(game.getPath() + ", MONOLITHIC" + CheckerFrame.lineSep + "  0600-0601      2 DATA"));
        assertTrue(text, text.contains("Total: 1,"));

        onEdt(() -> { button(frame.getContentPane(), "Copy log to the clipboard").doClick(); return null; });
        // The clipboard must hold exactly the log text read above.
        assertEquals(text, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        onEdt(() -> { button(frame.getContentPane(), "Clear log").doClick(); return null; });
        assertEquals("", onEdt(log::getText));
        onEdt(() -> { frame.dispose(); return null; });
    }
}
