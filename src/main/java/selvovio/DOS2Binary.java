/*
 * Reads the whole file into memory and checks the two-byte FF FF header. It then walks the
 * segments that follow: each is a little-endian start and end address followed by end-start+1 data
 * bytes. Every segment that fits is recorded and counted as RUN, INIT or data according to its
 * address range. The category queries and getListing read only those counts and records, so
 * analyzeFromFile must run first, and calling it again adds to the same state.
 */
package selvovio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Splits a DOS 2 binary load file into its segments and tells which category the file is in.
 */
class DOS2Binary {
    private static final int HEADER = 0xFF, RUN_START = 0x02E0, RUN_END = 0x02E1, INIT_START = 0x02E2, INIT_END = 0x02E3;

    private final String filespec;
    /**
     * Start and end address of each segment read, in file order.
     */
    private final ArrayList<int[]> segments = new ArrayList<>();
    /**
     * Kept by addSegment; a segment at 02E0-02E3 raises both numRun and numInit, and numData
     * counts only segments that are neither.
     */
    private int numData, numRun, numInit;

    DOS2Binary(String filespec) {
        this.filespec = filespec;
    }

    /**
     * A file that is too short or has the wrong header is alien; once the header matches, every
     * failure is corrupt. Segments read before a failure stay recorded, so getListing still shows
     * them.
     */
    void analyzeFromFile() throws IOException, DOS2BinaryException {
        byte[] data = Files.readAllBytes(Paths.get(filespec));
        if (data.length < 2) throw new DOS2BinaryException("File is shorter than the two-byte header", true);
        if (!isHeader(data, 0)) throw new DOS2BinaryException("File does not start with the FF FF header", true);
        if (data.length == 2) throw new DOS2BinaryException("No segment follows the header", false);
        int pos = 2;
        while (pos < data.length) {
            // An extra header may stand before any segment but the first.
            if (!segments.isEmpty() && isHeader(data, pos)) pos += 2;
            // A header with nothing after it also ends up here, as a cut-short segment header.
            if (pos + 4 > data.length) throw new DOS2BinaryException(String.format("Segment header cut short at offset %d", pos), false);
            int start = getWord(data, pos), end = getWord(data, pos + 2);
            if (end < start) throw new DOS2BinaryException(String.format("Segment end address %04X is below its start address %04X at offset %d", end, start, pos), false);
            pos += 4;
            // Both ends are inclusive: 0600-0601 gives 2 data bytes.
            int length = end - start + 1;
            // Example: 0700-0702 needs 3 bytes, and with 1 left the message reads "has 1 of its 3
            // data bytes".
            if (pos + length > data.length) throw new DOS2BinaryException(String.format("Segment %04X-%04X has %d of its %d data bytes", start, end, data.length - pos, length), false);
            pos += length;
            addSegment(start, end);
        }
    }

    private static boolean isHeader(byte[] data, int pos) {
        return pos + 1 < data.length && (data[pos] & 0xFF) == HEADER && (data[pos + 1] & 0xFF) == HEADER;
    }

    private static int getWord(byte[] data, int pos) {
        // Low byte first: the bytes 00 06 give 0x0600.
        return (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8;
    }

    private void addSegment(int start, int end) {
        segments.add(new int[]{start, end});
        if (isRun(start, end)) numRun++;
        if (isInit(start, end)) numInit++;
        if (!isRun(start, end) && !isInit(start, end)) numData++;
    }

    /**
     * A segment at 02E0-02E3 sets both the RUN and the INIT vector.
     */
    private static boolean isRun(int start, int end) {
        return start == RUN_START && (end == RUN_END || end == INIT_END);
    }

    private static boolean isInit(int start, int end) {
        return (start == INIT_START || start == RUN_START) && end == INIT_END;
    }

    boolean isMonolithic() {
        // Requires one data segment, at most one RUN segment and no INIT segment, so a file with
        // no RUN segment still qualifies.
        return numData == 1 && numRun <= 1 && numInit == 0;
    }

    boolean isPlTurboROMCompatible() {
        return numData == 1 && numInit == 1 && numRun <= 1;
    }

    boolean hasInitSegment() {
        return numInit > 0;
    }

    /**
     * One line per segment read, in fixed-width columns for the monospaced log.
     */
    String[] getListing() {
        String[] listing = new String[segments.size()];
        for (int i = 0;i < listing.length;i++) {
            int start = segments.get(i)[0], end = segments.get(i)[1];
            String kind = isRun(start, end) ? (isInit(start, end) ? "RUN+INIT" : "RUN") : (isInit(start, end) ? "INIT" : "DATA");
            listing[i] = String.format("  %04X-%04X %6d %s", start, end, end - start + 1, kind);
        }
        return listing;
    }
}
