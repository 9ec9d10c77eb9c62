/**
 * Runs a file search on its own thread. It starts a ProgressMonitor and has FileTree search dir
 * for pattern. It then hands each found file, with the search and replacement strings, to the
 * listener, and finally calls onSearchFinished.
 */
public final class SearchThread extends Thread
{
    private String dir, pattern, search, replacement;
    public SearchListener listener;

    public SearchThread(String dir, String pattern, String search, String replacement, SearchListener listener)
    {
        this.listener = listener;
        this.dir = dir;
        this.pattern = pattern;
        this.search = search;
        this.replacement = replacement;
    }

    public void run()
    {
        new ProgressMonitor(this).start();

        FileTree.search(dir, pattern);
        for (int i = 0; i < FileTree.getFiles().length; i++)
        {
            System.out.println("Search files:" + FileTree.getFiles()[i]);
            listener.onFile(FileTree.getFiles()[i], search, replacement);
        }

        listener.onSearchFinished();
    }
}
