package ralremex.sign;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import emascertviewer.CertViewer;
import ralremex.WebsignerRequest;
import ralremex.WebsignerResponse;

/**
 * Drives the dialogs as a user does: waits for what is shown, types and clicks.
 */
final class Screen {

    /** Runs the dialog on a thread of its own, as main runs it. */
    static Thread open(WebsignerRequest request, WebsignerResponse response) {
        response.setApplet(new java.applet.Applet());
        Thread thread = new Thread(() -> new Websigner(request, response));
        thread.start();
        return thread;
    }

    static <T extends Component> T find(Class<T> type, Predicate<T> match) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (Window window : Window.getWindows()) {
                T found = search(window, type, match);
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("not shown: " + type.getSimpleName());
    }

    private static <T extends Component> T search(Component component, Class<T> type, Predicate<T> match) {
        if (type.isInstance(component) && component.isShowing() && match.test(type.cast(component))) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = search(child, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the button with that text in the window of component. */
    static void click(Component component, String text) {
        synchronized (component.getTreeLock()) {
            // a dialog shown posts its shown event under this lock; a JOptionPane resets its answer on it, so click after
        }
        JButton button = search(SwingUtilities.getWindowAncestor(component), JButton.class, b -> text.equals(b.getText()));
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Waits for the message that holds text, and answers it with the button. */
    static void answer(String text, String button) throws InterruptedException {
        click(find(JOptionPane.class, pane -> String.valueOf(pane.getMessage()).contains(text)), button);
    }

    static void login(String password) throws InterruptedException {
        JPasswordField field = find(JPasswordField.class, f -> true);
        field.setText(password);
        click(field, "OK");
    }

    /** Waits for the certificate list, selects the row issued to commonName and clicks button. */
    static JTable choose(String commonName, String button) throws Exception {
        JTable table = find(JTable.class, t -> t.getColumnName(0).equals("Issued To"));
        for (int row = 0; row < table.getRowCount(); row++) {
            if (commonName.equals(table.getValueAt(row, 0))) {
                int selected = row;
                SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(selected, selected));
            }
        }
        click(table, button);
        return table;
    }

    /** Opens the certificate issued to commonName in the viewer, closes the viewer, and gives the subject that it showed. */
    static String viewCertificate(String commonName) throws Exception {
        choose(commonName, "View Certificate");
        CertViewer viewer = find(CertViewer.class, v -> true);
        JTable fields = find(JTable.class, t -> SwingUtilities.getWindowAncestor(t) == viewer);
        String subject = fields.getValueAt(2, 1).toString();
        SwingUtilities.invokeLater(() -> viewer.setVisible(false));
        return subject;
    }
}
