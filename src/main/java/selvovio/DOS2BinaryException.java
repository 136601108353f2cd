package selvovio;

/**
 * Raised when a file is not a binary load file (alien) or is one with a broken structure
 * (corrupt). The message is written into the log line, so it says the reason in plain words.
 */
class DOS2BinaryException extends Exception {
    private final boolean alien;

    DOS2BinaryException(String message, boolean alien) {
        super(message);
        this.alien = alien;
    }

    boolean isAlien() {
        return alien;
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
