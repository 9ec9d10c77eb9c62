/*
 * Runs the worker's buildJar on this thread, then shows a three-second confirmation with its
 * processedCount, waits one second and returns to the path screen.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

final class ProcessedAlert extends Thread {
    private ArchiveWorker processor;

    ProcessedAlert(ArchiveWorker processor) {
        this.processor = processor;
    }

    public void run() {
        processor.buildJar();

        Alert alert = new Alert("Tips",  "Processed, handled" + processor.processedCount + "Files", null, AlertType.CONFIRMATION);
        alert.setTimeout(3000);
        MiniHalo.display.setCurrent(alert);

        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        Navigator.showPathScreen();
    }
}
