/*
 * Copies an Enumeration's elements into a String array, in the order they are enumerated.
 */
import java.util.Enumeration;
import java.util.Vector;

final class FileListing {
    static String[] toArray(Enumeration names) {
        Vector list = new Vector();
        while (names.hasMoreElements()) {
            list.addElement(names.nextElement());
        }
        String[] array = new String[list.size()];
        list.copyInto(array);
        return array;
    }
}
