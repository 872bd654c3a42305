package ralremex.sign;

import static org.junit.Assert.assertTrue;

import com.itextpdf.text.pdf.PdfReader;

import emascertviewer.CertViewer;

import java.awt.Toolkit;
import java.io.File;
import java.security.Security;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import ralremex.WebsignerRequest;
import ralremex.WebsignerResponse;
import sun.security.mscapi.SunMSCAPI;

/**
 * The dialog on the Windows path, with the stand-ins for the look and feel and the certificate store.
 */
public class WindowsPathTest {

    @Test
    public void listsViewsAndSignsFromTheWindowsStore() throws Exception {
        Fixture.token();
        Toolkit.getDefaultToolkit();
        System.setProperty("os.name", "Windows 10");
        System.setProperty("windows.my.file", Fixture.P12.getPath());
        System.setProperty("windows.my.password", Fixture.PIN);
        Security.addProvider(new SunMSCAPI());
        File signed = new File("target/signed-windows.pdf");
        WebsignerRequest request = Websigner.request(new String[] {Fixture.pdf("win.pdf", 1).getPath()});
        request.setpanNo(Fixture.PAN);
        request.setToBeDisplayed(signed.getPath());
        Thread dialog = Screen.open(request, new WebsignerResponse());

        JTable table = Screen.choose("Test Signer", "View Certificate");
        CertViewer viewer = Screen.find(CertViewer.class, v -> true);
        JTable fields = Screen.find(JTable.class, t -> SwingUtilities.getWindowAncestor(t) == viewer);
        assertTrue(fields.getValueAt(2, 1).toString().startsWith("CN=Test Signer, SERIALNUMBER="));
        SwingUtilities.invokeLater(() -> viewer.setVisible(false));
        Screen.click(table, "Sign");
        dialog.join(60000);

        assertTrue(Fixture.validlySigned(new PdfReader(signed.getPath())));
    }
}
