/*
 * Shows a form with an indefinite gauge, then ticks the gauge every 200 ms until the search thread
 * is no longer alive.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/**
 * Shows a running gauge while the search thread works.
 */
final class ProgressMonitor extends Thread {
    private Thread search;

    ProgressMonitor(Thread search) {
        this.search = search;
    }

    public void run() {
        Form form = new Form("Processing...");
        Gauge gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.INCREMENTAL_UPDATING);
        form.append(gauge);
        MiniHalo.display.setCurrent(form);

        while (search.isAlive()) {
            // Setting INCREMENTAL_UPDATING advances the indefinite gauge one step; when the loop
            // ends, this thread shows no other screen.
            gauge.setValue(Gauge.INCREMENTAL_UPDATING);
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
