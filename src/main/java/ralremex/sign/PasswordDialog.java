/*
 * Builds a modal password prompt whose answer is read after it closes. The caller shows it, which
 * blocks, and then reads getSelectedOption and getPassword.
 */
package ralremex.sign;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Asks for the token's password: OK (or Enter) and Cancel; closing the window counts as Cancel.
 */
public class PasswordDialog extends JDialog {

    private final JPasswordField passwordField = new JPasswordField(20);
    /**
     * Starts as "CANCEL" and only the OK listener changes it, which is how Cancel and closing the
     * window both end as CANCEL.
     */
    private String selectedOption = "CANCEL";

    public PasswordDialog(JDialog owner, String message) {
        super(owner, "Token Password", true);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                selectedOption = "OK";
                // Hiding rather than disposing returns control to the caller's blocked
                // setVisible(true), while the field keeps its text for getPassword.
                setVisible(false);
            }
        });
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
            }
        });
        // Pressing Enter in the password field presses OK.
        getRootPane().setDefaultButton(ok);

        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel(message), BorderLayout.NORTH);
        panel.add(passwordField, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * JPasswordField returns a new array on each call, so the caller can clear it without touching
     * the field.
     */
    public char[] getPassword() {
        return passwordField.getPassword();
    }

    /** "OK" or "CANCEL". */
    public String getSelectedOption() {
        return selectedOption;
    }
}
