package ralremex.sign;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

public class Util {

    /** The image at a class-path resource; null when there is none. */
    public static ImageIcon getImageIcon(String path, String description) {
        URL url = Util.class.getClassLoader().getResource(path);
        return url == null ? null : new ImageIcon(url, description);
    }

    /** A one-column model headed column, holding one row: message. */
    public static DefaultTableModel getMessageDefaultTableModel(String column, String message) {
        return new DefaultTableModel(new Object[][] {{message}}, new Object[] {column});
    }
}
