/*
 * Classifies Atari DOS 2 binary files found at a file, in a directory or in a directory tree, and
 * logs one result line per file, plus a listing where configured, and finally a totals line.
 * check() validates the input path and, when copying is enabled, creates the category
 * subdirectories; it then feeds each path to visitFile, directly for a single file or via
 * Files.walkFileTree otherwise. visitFile filters by extension, parses the file with DOS2Binary,
 * picks exactly one category from the outcome, bumps its counter and optionally copies the file
 * into that category's directory. Counters and the per-category copy maps live across all visited
 * files of one run.
 */
package selvovio;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;

class BinaryCheck extends SimpleFileVisitor<Path> {
    /**
     * Subdirectory names created under the copy directory, one per reportable category.
     */
    private static final String ALIEN_PARENT = "alien", CORRUPT_PARENT = "corrupt", MONOLITHIC_PARENT = "monolithic", MONOLITHIC_WITH_INIT_PARENT = "monolithic_with_init", SEGMENTED_WITHOUT_INIT_PARENT = "segmented_without_init", SEGMENTED_PARENT = "segmented";
    /**
     * Positions in copyMap; each must stay paired with the matching parent directory name in the
     * copyFile calls.
     */
    private final static int ALIEN_INDEX = 0, CORRUPT_INDEX = 1, MONOLITHIC_INDEX = 2, MONOLITHIC_WITH_INIT_INDEX = 3, SEGMENTED_WITHOUT_INIT_INDEX = 4, SEGMENTED_INDEX = 5;

    private final SelvoVioConfig config;
    private final CheckerLogger log;
    private final ArrayList<String> extensionList;
    /**
     * Null until the first directory is entered; in directory mode a non-null value marks the top
     * directory as already visited.
     */
    private String lastVisitedDirectory;
    private final String fileSeparator;
    private final FileSystem fileSystem;
    private int numBinaryFiles, numAlien, numCorrupt, numMonolithic, numMonolithicWithInit, numSegmentedWithoutInit, numSegmented;
    /**
     * One map per category from file name to how many copies of that name have gone into that
     * category's directory, so equal names in different categories are numbered independently.
     */
    private HashMap<String, Integer>[] copyMap;
    /**
     * Volatile so a stop requested from another thread is seen by the walking thread at its next
     * file.
     */
    private volatile boolean stopRequest;

    BinaryCheck(SelvoVioConfig config, CheckerLogger log) {
        this.config = config;
        this.log = log;
        
    // Compile extension list
        extensionList = new ArrayList<>();
        // Extensions are lowercase because visitFile lowercases the path before matching.
        if (config.checkBIN) extensionList.add(".bin");
        if (config.checkXEX) extensionList.add(".xex");
        if (config.checkCOM) extensionList.add(".com");
        if (config.checkOBJ) extensionList.add(".obj");

    // Initialize file statistics
        numBinaryFiles = 0;
        numAlien = 0;
        numCorrupt = 0;
        numMonolithic = 0;
        numMonolithicWithInit = 0;
        numSegmentedWithoutInit = 0;
        numSegmented = 0;
        
    // Prepare for file operations
        fileSeparator = System.getProperty("file.separator");
        fileSystem = FileSystems.getDefault();
        stopRequest = false;

    // Copy maps for handling multiple instances of a file name
        copyMap = new HashMap[6];
        for (int i = 0;i < copyMap.length;i++)
            copyMap[i] = new HashMap<>();
    }

    /**
     * Throws IOException when the input path is of the wrong kind or the copy directory cannot be
     * prepared, before any file is examined.
     */
    void check() throws Exception {
        File f = new File(config.filespec);
        // Single-file mode needs a regular file; directory and tree modes need a directory.
        if (config.inputType != SelvoVioConfig.INPUT_DIR && config.inputType != SelvoVioConfig.INPUT_TREE) {
            if (!f.isFile())
                throw new IOException("Path name '" + config.filespec + "' does not specify a file");
        }
        else if (!f.isDirectory())
            throw new IOException("Path name '" + config.filespec + "' does not specify a directory");

        // Reset so a repeated check on the same instance again enters its top directory in
        // directory mode.
        lastVisitedDirectory = null;
        log.addLine(f.getAbsolutePath());
        if (config.copyFiles) prepareForCopy();
        // Attributes are passed as null here since visitFile never reads them.
        if (config.inputType == SelvoVioConfig.INPUT_FILE) visitFile(FileSystems.getDefault().getPath(config.filespec), null);
        else Files.walkFileTree(FileSystems.getDefault().getPath(config.filespec), this);
        log.addLine(getStatistics());
    }

    /**
     * In directory mode only the input directory is entered, so its subdirectories are skipped
     * whatever order the file system lists them in.
     */
    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
        if (config.inputType == SelvoVioConfig.INPUT_DIR && lastVisitedDirectory != null) return FileVisitResult.SKIP_SUBTREE;
        lastVisitedDirectory = dir.toString();
        return FileVisitResult.CONTINUE;
    }

    /**
     * Returns TERMINATE once a stop was requested, which ends the walk; all other paths return
     * CONTINUE, including unparsable files.
     */
    @Override
    public FileVisitResult visitFile(Path path, BasicFileAttributes attrs) throws IOException {
        if (stopRequest) return FileVisitResult.TERMINATE;
        String filespec = path.toString();

        FileVisitResult result = FileVisitResult.CONTINUE;
        boolean process = false;
        // An explicitly named file is processed whatever its extension.
        if (config.inputType == SelvoVioConfig.INPUT_FILE) process = true;
        else {
            for (String ext : extensionList) {
                if (filespec.toLowerCase().endsWith(ext)) {
                    process = true;
                    break;
                }
            }
        }
        if (!process) return result;

        // Counted before parsing, so the total includes files later found alien or corrupt, and
        // files whose category is not reported.
        numBinaryFiles++;
        String strippedFileName;
        if (config.inputType != SelvoVioConfig.INPUT_FILE) { // Was directory passed (leading separator needs to be stripped)
            int i = 1;
            // Drops the separator after the input directory unless filespec already ends with one,
            // e.g. filespec "games" and path "games/a.xex" give "a.xex", as does filespec
            // "games/".
            if (config.filespec.endsWith(fileSeparator)) i = 0;
            strippedFileName = path.toString().substring(config.filespec.length() + i);
        } else strippedFileName = path.toString();
            
        DOS2Binary dtb = new DOS2Binary(path.toString());
        try {
            // A parse failure arrives as DOS2BinaryException, which says whether the file is alien
            // or corrupt.
            dtb.analyzeFromFile();
        } catch (DOS2BinaryException dtb2e) {
            if (config.reportAlien && dtb2e.isAlien()) {
                reportAlien(strippedFileName, dtb2e);
                numAlien++;
                if (config.copyFiles) copyFile(path, ALIEN_PARENT, ALIEN_INDEX);
            }
            // A failure that is not alien counts as corrupt; if the matching report flag is off
            // the file is neither logged, counted nor copied.
            if (config.reportCorrupt && !dtb2e.isAlien()) {
                reportCorrupt(strippedFileName, dtb2e);
                // The partial listing gathered before the failure is logged, regardless of
                // listingOnlyForCorrupt.
                reportListing(dtb); // Report listing even when corrupt
                numCorrupt++;
                if (config.copyFiles) copyFile(path, CORRUPT_PARENT, CORRUPT_INDEX);
            }
            return result;
        }

        boolean isMonolithic = dtb.isMonolithic();
        // The three flags are mutually exclusive, and segmented is split again by hasInitSegment
        // below, so at most one of the four blocks runs per file.
        boolean isMonolithicWithInit = isMonolithic ? false : dtb.isPlTurboROMCompatible(); // Don't make compatibility check when true monolithic
        boolean isSegmented = !isMonolithic && !isMonolithicWithInit;
        if (config.reportMonolithic && isMonolithic) {
            reportMonolithic(strippedFileName);
            numMonolithic++;
            // With listingOnlyForCorrupt set, only corrupt files get a listing.
            if (!config.listingOnlyForCorrupt) reportListing(dtb);
            if (config.copyFiles) copyFile(path, MONOLITHIC_PARENT, MONOLITHIC_INDEX);
        }
        if (config.reportMonolithicWithInit && isMonolithicWithInit) {
            reportMonolithicWithInit(strippedFileName);
            numMonolithicWithInit++;
            if (!config.listingOnlyForCorrupt) reportListing(dtb);
            if (config.copyFiles) copyFile(path, MONOLITHIC_WITH_INIT_PARENT, MONOLITHIC_WITH_INIT_INDEX);
        }
        if (config.reportSegmentedWithoutInit && isSegmented && !dtb.hasInitSegment()) {
            reportSegmentedWithoutInit(strippedFileName);
            numSegmentedWithoutInit++;
            if (!config.listingOnlyForCorrupt) reportListing(dtb);
            if (config.copyFiles) copyFile(path, SEGMENTED_WITHOUT_INIT_PARENT, SEGMENTED_WITHOUT_INIT_INDEX);
        }
        if (config.reportSegmented && isSegmented && dtb.hasInitSegment()) {
            reportSegmented(strippedFileName);
            numSegmented++;
            if (!config.listingOnlyForCorrupt) reportListing(dtb);
            if (config.copyFiles) copyFile(path, SEGMENTED_PARENT, SEGMENTED_INDEX);
        }

        return result;
    }

    private String getStatistics() {
        return String.format("Total: %d, Alien: %d, Corrupt: %d, Monolithic: %d, Monolithic with INIT segment: %d, Segmented without INIT segment: %d, Segmented: %d", numBinaryFiles, numAlien, numCorrupt, numMonolithic, numMonolithicWithInit, numSegmentedWithoutInit, numSegmented);
    }

    private void reportAlien(String strippedFileName, DOS2BinaryException dtb2e) {
        StringBuilder sb = new StringBuilder();
        sb.append(strippedFileName);
        sb.append(", ALIEN, ");
        sb.append(dtb2e.toString());
        log.addLine(sb.toString());
    }

    private void reportCorrupt(String strippedFileName, DOS2BinaryException dtb2e) {
        StringBuilder sb = new StringBuilder();
        sb.append(strippedFileName);
        sb.append(", CORRUPT, ");
        sb.append(dtb2e.toString());
        log.addLine(sb.toString());
    }

    private void reportListing(DOS2Binary dtb) {
        log.addLines(dtb.getListing());
    }

    private void reportMonolithic(String strippedFileName) {
        StringBuilder sb = new StringBuilder();
        sb.append(strippedFileName);
        sb.append(", MONOLITHIC");
        log.addLine(sb.toString());
    }

    private void reportMonolithicWithInit(String strippedFileName) {
        StringBuilder sb = new StringBuilder();
        sb.append(strippedFileName);
        sb.append(", MONOLITHIC WITH INIT");
        log.addLine(sb.toString());
    }

    private void reportSegmentedWithoutInit(String strippedFileName) {
        StringBuilder sb = new StringBuilder();
        sb.append(strippedFileName);
        sb.append(", SEGMENTED WITHOUT INIT");
        log.addLine(sb.toString());
    }

    private void reportSegmented(String strippedFileName) {
        StringBuilder sb = new StringBuilder();
        sb.append(strippedFileName);
        sb.append(", SEGMENTED");
        log.addLine(sb.toString());
    }

    /**
     * The copy directory must already exist; only its category subdirectories are created, and
     * only for categories being reported.
     */
    private void prepareForCopy() throws Exception {
    // Check copy directory
        File f = new File(config.copyDirectory);
        if (!f.exists()) throw new IOException("Copy directory '" + config.copyDirectory + "' does not exist");
        if (!f.isDirectory()) throw new IOException("Copy directory specifier'" + config.copyDirectory + "' does not specify a directory");

    // Create sub-directories
        String pathStart = f.getAbsolutePath() + fileSeparator;
        if (config.reportAlien) createDirectory(pathStart, ALIEN_PARENT);
        if (config.reportCorrupt) createDirectory(pathStart, CORRUPT_PARENT);
        if (config.reportMonolithic) createDirectory(pathStart, MONOLITHIC_PARENT);
        if (config.reportMonolithicWithInit) createDirectory(pathStart, MONOLITHIC_WITH_INIT_PARENT);
        if (config.reportSegmentedWithoutInit) createDirectory(pathStart, SEGMENTED_WITHOUT_INIT_PARENT);
        if (config.reportSegmented) createDirectory(pathStart, SEGMENTED_PARENT);
    }

    /**
     * mkdir creates a single level, which suffices because the parent was checked to exist.
     */
    private void createDirectory(String parent, String dir) throws IOException {
        File dirFile = new File(parent + dir);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            if (!dirFile.mkdir()) throw new IOException("Unable to create '" + dirFile.getAbsolutePath() + "' directory");
        }
    }

    /**
     * The first file of a name keeps it; later ones get a numbered suffix before the extension,
     * e.g. the second "a.xex" sent to one category gets count 2 and becomes "a" + "_" + padded 2 +
     * ".xex".
     */
    private void copyFile(Path source, String targetChild, int targetIndex) {
        String appendage = "", fileName = source.getFileName().toString();
        Path destinationDir = fileSystem.getPath(config.copyDirectory + fileSeparator + targetChild);
        HashMap<String, Integer> localCopyMap = copyMap[targetIndex];
        Integer numCopies = localCopyMap.get(fileName);
        String destinationPathName;
        if (numCopies != null) { // File name already encountered
            numCopies++;
            appendage = "_" + Utils.padZeros(Integer.toString(numCopies), 4);
            destinationPathName = destinationDir.resolve(source.getFileName()).toString();
            int i = destinationPathName.lastIndexOf('.');
            // With no dot in the path the suffix goes at the very end.
            if (i < 1) destinationPathName += appendage; // No extension, append at end
            else {
                String part1 = destinationPathName.substring(0, i), part2 = destinationPathName.substring(i);
                destinationPathName = part1 + appendage + part2;
            }
            // The stored count grows by one per duplicate name, so the third copy gets count 3.
            localCopyMap.put(fileName, numCopies); // Update copy counter for this file name
        } else { // File name not yet encountered
            // Recorded before copying, so a failed copy still reserves the name.
            localCopyMap.put(fileName, 1); // Save copy counter for this file name
            destinationPathName = destinationDir.resolve(source.getFileName()).toString();
        }
        try {
            // Without copy options Files.copy fails if the target exists; the error is logged and
            // the walk continues.
            Files.copy(source, fileSystem.getPath(destinationPathName));
        } catch (IOException e) {
            e.printStackTrace();
            log.addLine(e.toString());
            return;
        }
        // The original is deleted only after a successful copy, since a failed copy returns above.
        if (config.deleteOriginalFiles) {
            try {
                Files.delete(source);
            } catch (IOException e) {
                e.printStackTrace();
                log.addLine(e.toString());
            }
        }
    }

    /**
     * Takes effect at the next visitFile call; a file being processed finishes first.
     */
    void requestStop() {
        stopRequest = true;
        log.addLine("-- STOP REQUESTED --");
    }
}
