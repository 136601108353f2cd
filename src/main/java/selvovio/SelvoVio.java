package selvovio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the window's settings between runs in one file in the user's home directory.
 */
class SelvoVio {
    private static final String PERSISTENCE_FILE = ".selvovio.ser";

    private static File getPersistenceFile() {
        return new File(System.getProperty("user.home"), PERSISTENCE_FILE);
    }

    /**
     * A failure is only printed, so the window still closes.
     */
    static void savePersistenceData(SelvoVioConfig cfg) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getPersistenceFile()))) {
            out.writeObject(cfg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when there is no file or it cannot be read, so the window keeps its defaults.
     */
    static SelvoVioConfig loadPersistenceData() {
        File f = getPersistenceFile();
        if (!f.isFile()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return (SelvoVioConfig)in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
