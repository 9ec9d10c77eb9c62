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
        // The monitor gets this thread, so it can report progress while the search runs.
        new ProgressMonitor(this).start();
        
        String s = search, s2 = replacement;
        SearchThread thread = this;

        // The matched file list lives in FileTree's static state, so two searches running at once
        // would interfere.
        FileTree.search(dir, thread.pattern);
        for (int i = 0; i < FileTree.getFiles().length; i++)
        {
            System.out.println(new StringBuffer("Search files:")
                                                   .append(FileTree.getFiles()[i])
                                                   .toString());
            thread.listener.onFile(FileTree.getFiles()[i], s, s2);
        }

        // Listener is told once every matched file has been handed over.
        listener.onSearchFinished();
    }
}
