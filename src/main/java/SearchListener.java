/**
 * Told by SearchThread of each file found, then of the search's end.
 */
public interface SearchListener {
    /**
     * search and replacement come with each file, so onFile needs no fields of its own for them.
     */
    void onFile(String file, String search, String replacement);

    void onSearchFinished();
}
