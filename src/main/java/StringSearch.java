final class StringSearch {
    /**
     * CLDC's String has lastIndexOf only for a single character.
     */
    static int lastIndexOf(String text, String part) {
        int last = -1;
        // Overlaps count: "aaaa" and "aaa" give 1; "a/b/c" and "/" give 3.
        for (int i = text.indexOf(part); i != -1; i = text.indexOf(part, i + 1)) {
            last = i;
        }
        return last;
    }
}
