/*
 * Builds a modal dialog that lists nine fields of an X.509 certificate as rows of a two-column
 * table the user cannot edit. Every value is read once in the constructor, and showing the dialog
 * is left to the caller.
 */
package emascertviewer;

import java.awt.Frame;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.codec.binary.Hex;

/**
 * Shows a certificate's fields as name and value rows.
 */
public class CertViewer extends JDialog {

    public CertViewer(Frame owner, X509Certificate certificate) throws GeneralSecurityException {
        super(owner, "Certificate", true);
        PublicKey key = certificate.getPublicKey();
        // Only RSA keys get a size, taken from the modulus: a 2048-bit modulus shows "RSA (2048
        // bits)", and other keys show just their algorithm.
        String keySize = key instanceof RSAPublicKey ? " (" + ((RSAPublicKey) key).getModulus().bitLength() + " bits)" : "";
        // Screen.viewCertificate reads the subject from row 2, so keep this order. The serial
        // number is shown in base 16, so 255 shows as "ff".
        Object[][] rows = {
            {"Version", "V" + certificate.getVersion()},
            {"Serial number", certificate.getSerialNumber().toString(16)},
            {"Subject", certificate.getSubjectX500Principal().toString()},
            {"Issuer", certificate.getIssuerX500Principal().toString()},
            {"Valid from", certificate.getNotBefore().toString()},
            {"Valid to", certificate.getNotAfter().toString()},
            {"Signature algorithm", certificate.getSigAlgName()},
            {"Public key", key.getAlgorithm() + keySize},
            {"Thumbprint (SHA-1)", Hex.encodeHexString(MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded()))},
        };
        JTable table = new JTable(new DefaultTableModel(rows, new Object[] {"Field", "Value"}));
        // Every column's class is Object, so removing this editor leaves no cell editable.
        table.setDefaultEditor(Object.class, null);
        table.getColumnModel().getColumn(1).setPreferredWidth(450);
        getContentPane().add(new JScrollPane(table));
        setSize(640, 230);
        setLocationRelativeTo(null);
    }
}
