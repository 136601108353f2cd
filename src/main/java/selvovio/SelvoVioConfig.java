/*
 * Plain settings holder read by BinaryCheck: extensions to scan, categories to report, input mode,
 * copy target and delete/listing options.
 */
package selvovio;

import java.io.Serializable;

class SelvoVioConfig implements Serializable {
    boolean checkXEX, checkCOM, checkBIN, checkOBJ, reportAlien, reportCorrupt, reportMonolithic, reportMonolithicWithInit, reportSegmentedWithoutInit, reportSegmented;
    String filespec;
    int inputType;
    public final static int INPUT_FILE = 0, INPUT_DIR = 1, INPUT_TREE = 2;
    boolean copyFiles;
    String copyDirectory;
    boolean deleteOriginalFiles;
    boolean listingOnlyForCorrupt;
}
