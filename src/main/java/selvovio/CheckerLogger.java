package selvovio;

/**
 * Receives the log output of a BinaryCheck, so the check does not depend on the window that
 * shows it.
 */
interface CheckerLogger {

    void addLine(String line);

    void addLines(String[] lines);

    /**
     * Tells a logger with a progress indicator that work goes on.
     */
    void impulse();
}
