import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileReplacer {
    private static String fileText;
    private static String replacedText;
    private static Vector processedFiles = new Vector();

    public static boolean replaceInFile(String fileName, String originalString, String replaceString) {
        try {
            FileConnection conn = (FileConnection) Connector.open(fileName);
            if (!conn.exists()) {
                conn.close();
                throw new IOException("Error! ");
            }
            DataInputStream is = conn.openDataInputStream();
            // The whole file is read, so that a large class is not written back cut short.
            byte[] b = new byte[(int) conn.fileSize()];
            is.readFully(b);
            is.close();
            conn.close();
            if (b.length <= 0) {
                return false;
            }
            // ISO-8859-1 maps every byte to one char and back, so the other bytes stay as they are.
            fileText = new String(b, 0, b.length, "ISO-8859-1");
            // If the file is not matched, directly returned to the false
            if (fileText.indexOf(originalString) == -1) {
                return false;
            }
            // Replace the information
            replacedText = replaceAll(fileText, originalString, replaceString);
            // Rewrite to the file
            FileConnection newConn = (FileConnection) Connector.open(fileName, Connector.READ_WRITE);
            byte[] newBytes = replacedText.getBytes("ISO-8859-1");
            // A phone's stream does not cut the file, so a shorter text would keep the old tail.
            newConn.truncate(0);
            OutputStream os = newConn.openOutputStream();
            os.write(newBytes, 0, newBytes.length);
            os.close();
            newConn.close();
            System.out.println("Processing:" + fileName);
            processedFiles.addElement(fileName);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private static String replaceAll(String sourceText, String originalString, String replaceString) {
        // An empty originalString would match at every index and never advance if replaceString is
        // empty too.
        int index = sourceText.indexOf(originalString);
        while (index != -1) {
            sourceText = sourceText.substring(0, index) + replaceString
                    + sourceText.substring(index + originalString.length(), sourceText.length());
            // Continue after the inserted text so it is not replaced again
            index = sourceText.indexOf(originalString, index + replaceString.length());
        }
        return sourceText;
    }

}
