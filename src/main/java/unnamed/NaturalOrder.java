/*
 * A static comparator for display names. It walks both strings together, comparing single
 * characters case-insensitively and whole digit runs by their numeric value. Whichever string has
 * text left after the walk is the larger. Strings that tie are settled by String.compareTo, so the
 * result is 0 only for strings that are truly equal.
 */
package unnamed;

/**
 * Compares names the way people read them: letters without regard to case, and runs of digits by
 * their value, so "Channel 2" comes before "Channel 10". A null name comes first.
 */
public class NaturalOrder {

    public static int compare(String a, String b) {
        if (a == null || b == null) {
            if (a == b) return 0;
            // Both null gives 0; one null sorts before any string.
            return a == null ? -1 : 1;
        }
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            // A digit run is compared as one number only when both positions start with a digit; a
            // digit against a letter is compared as a character.
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                int endA = digitsEnd(a, i);
                int endB = digitsEnd(b, j);
                int result = compareNumbers(a.substring(i, endA), b.substring(j, endB));
                // For example, "Channel 2" vs "Channel 10": the runs "2" and "10" give 1 - 2 = -1
                // after stripping zeros, so the answer is negative.
                if (result != 0) return result;
                i = endA;
                j = endB;
            } else {
                int result = Character.compare(Character.toLowerCase(ca),
                        Character.toLowerCase(cb));
                if (result != 0) return result;
                i++;
                j++;
            }
        }
        // When one string is a prefix of the other, the longer one sorts after, so "Film" comes
        // before "Film 2".
        if (i < a.length()) return 1;
        if (j < b.length()) return -1;
        // Equal but for case or leading zeros: the plain order decides, so the result is stable.
        return a.compareTo(b);
    }

    /**
     * Returns the index just after the digit run that starts at start.
     */
    private static int digitsEnd(String s, int start) {
        int end = start;
        while (end < s.length() && Character.isDigit(s.charAt(end))) end++;
        return end;
    }

    /**
     * Digit runs of any length: leading zeros dropped, the longer run is the larger number.
     */
    private static int compareNumbers(String a, String b) {
        String x = stripZeros(a);
        String y = stripZeros(b);
        // No parsing is done, so runs longer than a long can hold still compare correctly. The
        // result is the length difference, not just -1 or 1.
        if (x.length() != y.length()) return x.length() - y.length();
        return x.compareTo(y);
    }

    private static String stripZeros(String s) {
        int k = 0;
        while (k < s.length() - 1 && s.charAt(k) == '0') k++;
        return s.substring(k);
    }
}
