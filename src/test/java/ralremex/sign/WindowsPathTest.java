/*
 * Runs the dialog down its Windows path on any platform. os.name is set to Windows 10, and the
 * SunMSCAPI stub's Windows-MY store reads the fixture PKCS#12 file with the fixture PIN. Unlike
 * the token tests, no login step is answered before the certificate is viewed and signed with.
 */
package ralremex.sign;

import static org.junit.Assert.assertTrue;

import com.itextpdf.text.pdf.PdfReader;

import java.awt.Toolkit;
import java.io.File;
import java.security.Security;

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
        // There is no BeforeClass here, so the test prepares the token itself.
        Fixture.token();
        // The default toolkit is created before os.name is overwritten, so its creation sees the
        // real platform name.
        Toolkit.getDefaultToolkit();
        System.setProperty("os.name", "Windows 10");
        System.setProperty("windows.my.file", Fixture.P12.getPath());
        System.setProperty("windows.my.password", Fixture.PIN);
        // Registering the stub makes a "Windows-MY" key store request resolve to the
        // PKCS#12-backed store.
        Security.addProvider(new SunMSCAPI());
        File signed = new File("target/signed-windows.pdf");
        WebsignerRequest request = Websigner.request(new String[] {Fixture.pdf("win.pdf", 1).getPath()});
        request.setpanNo(Fixture.PAN);
        request.setToBeDisplayed(signed.getPath());
        Thread dialog = Screen.open(request, new WebsignerResponse());

        assertTrue(Screen.viewCertificate("Test Signer").startsWith("CN=Test Signer, SERIALNUMBER="));
        Screen.choose("Test Signer", "Sign");
        dialog.join(60000);

        assertTrue(Fixture.validlySigned(new PdfReader(signed.getPath())));
    }
}
