/*
 * Drives the signing dialog end to end on a token that Fixture.token() prepares once for the whole
 * class. Each test starts the dialog on its own thread with Screen.open and answers its prompts
 * through Screen. The Screen calls follow the order in which the dialog shows its prompts, since
 * each call waits for and answers the next one. The test then joins the thread with a timeout and
 * checks the WebsignerResponse, or the signed PDF, with Fixture.
 */
package ralremex.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.pdf.PdfReader;


import java.io.File;
import java.util.Arrays;

import javax.swing.JTable;

import org.apache.commons.codec.binary.Base64;
import org.junit.BeforeClass;
import org.junit.Test;

import ralremex.WebsignerRequest;
import ralremex.WebsignerResponse;

/**
 * The dialog on the Linux path, on the SoftHSM2 token.
 */
public class WebsignerTest {

    /**
     * BeforeClass runs once before any test, so every test in the class shares the same prepared
     * token.
     */
    @BeforeClass
    public static void token() throws Exception {
        Fixture.token();
    }

    /** Logs in with the right PIN and signs with the certificate of the PAN. */
    private static WebsignerResponse signAsTestSigner(WebsignerRequest request) throws Exception {
        // Setting the PAN of the fixture certificate lets the "Test Signer" row pass the PAN check
        // that refusesNoRowAndAnotherPan shows failing for another PAN.
        request.setpanNo(Fixture.PAN);
        WebsignerResponse response = new WebsignerResponse();
        Thread dialog = Screen.open(request, response);
        Screen.login(Fixture.PIN);
        Screen.choose("Test Signer", "Sign");
        // join returns after 60 seconds even if the dialog is still open, so the caller's
        // assertions then fail on the response rather than hang.
        dialog.join(60000);
        return response;
    }

    @Test
    public void wrongEmptyAndCanceledPasswords() throws Exception {
        WebsignerResponse response = new WebsignerResponse();
        Thread dialog = Screen.open(Websigner.request(new String[0]), response);
        // A wrong PIN brings up "Wrong password", and "Yes" asks again. The empty PIN after it
        // brings up its own message. Cancel on the password field then ends the dialog with the
        // status "canceled".
        Screen.login("654321");
        Screen.answer("Wrong password", "Yes");
        Screen.login("");
        Screen.answer("Password cannot be empty.", "OK");
        // The predicate accepts any field, so this finds the first JPasswordField, which is the
        // prompt's.
        Screen.click(Screen.find(javax.swing.JPasswordField.class, f -> true), "Cancel");
        Screen.answer("Password prompt canceled.", "OK");
        dialog.join(30000);
        assertEquals("canceled", response.getFinalStatus());
    }

    @Test
    public void signsTheEvenPagesIntoTheFile() throws Exception {
        File signed = new File("target/signed-even.pdf");
        WebsignerRequest request = Websigner.request(new String[] {Fixture.pdf("three.pdf", 3).getPath()});
        // With "even" and a three-page input, only page 2 qualifies, as the signedPages assertion
        // expects.
        request.setPageNo("even");
        // The signed PDF is written to this path, which is why the reader below opens
        // signed.getPath().
        request.setToBeDisplayed(signed.getPath());
        WebsignerResponse response = signAsTestSigner(request);

        PdfReader reader = new PdfReader(signed.getPath());
        assertTrue(Fixture.validlySigned(reader));
        assertEquals(Arrays.asList(2), Fixture.signedPages(reader));
        assertEquals("SHA256", Fixture.hashAlgorithm(reader));
        assertEquals("Test Signer", response.getCommonName());
        assertEquals("2", response.getCertificateClass());
        assertEquals("IN", response.getCountry());
    }

    @Test
    public void twoPdfsGiveTwoSignatures() throws Exception {
        WebsignerRequest request = Websigner.request(new String[] {Fixture.pdf("a.pdf", 1).getPath(), Fixture.pdf("b.pdf", 2).getPath()});
        WebsignerResponse response = signAsTestSigner(request);

        // The response joins the signed PDFs with "##". Trimming first keeps stray whitespace out
        // of the pieces, so two inputs give exactly two Base64 strings, each decoded back into a
        // PDF.
        String[] signatures = response.getSignature().trim().split("##");
        assertEquals(2, signatures.length);
        for (String signature : signatures) {
            assertTrue(Fixture.validlySigned(new PdfReader(Base64.decodeBase64(signature.trim()))));
        }
    }

    @Test
    public void viewsTheTokenCertificate() throws Exception {
        WebsignerResponse response = new WebsignerResponse();
        Thread dialog = Screen.open(Websigner.request(new String[] {Fixture.pdf("view.pdf", 1).getPath()}), response);
        Screen.login(Fixture.PIN);
        // The viewer's text starts with the certificate's subject name, common name first.
        assertTrue(Screen.viewCertificate("Test Signer").startsWith("CN=Test Signer, SERIALNUMBER="));
        Screen.choose("Test Signer", "Cancel");
        // Cancel on the certificate table asks for confirmation before the dialog closes.
        Screen.answer("Do you want to exit", "Yes");
        dialog.join(30000);
    }

    @Test
    public void refusesNoRowAndAnotherPan() throws Exception {
        File output = new File("target/not-signed.pdf");
        // Deleting first means the final exists check proves this run wrote nothing, not that an
        // earlier run left no file.
        output.delete();
        WebsignerRequest request = Websigner.request(new String[] {Fixture.pdf("one.pdf", 1).getPath()});
        request.setpanNo("ZZZZZ9999Z");
        request.setToBeDisplayed(output.getPath());
        WebsignerResponse response = new WebsignerResponse();
        Thread dialog = Screen.open(request, response);
        Screen.login(Fixture.PIN);
        // No row is named "nobody", so Sign has no selection and brings up "Please select the
        // certificate".
        Screen.choose("nobody", "Sign");
        Screen.answer("Please select the certificate", "OK");
        // The table is kept so that Cancel can later be clicked on the same dialog.
        JTable table = Screen.choose("Test Signer", "Sign");
        Screen.answer("does not match with the selected PAN", "OK");
        Screen.choose("Old Signer Class III", "Sign");
        Screen.answer("does not match with the selected PAN", "OK");
        Screen.click(table, "Cancel");
        Screen.answer("Do you want to exit", "Yes");
        dialog.join(30000);

        assertEquals("canceled", response.getFinalStatus());
        assertNull(response.getSignature());
        assertFalse(output.exists());
    }
}
