package selvovio;

class Utils {

    /**
     * Pads on the left with '0' to width characters, so copy counters sort by name.
     */
    static String padZeros(String s, int width) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() + s.length() < width) sb.append('0');
        return sb.append(s).toString();
    }
}
