/*
 * Signs generated PDFs with the test token's "signer" key and checks each result by reading the
 * signed bytes back. The tests cover which pages show the signature for each pageNo value, the
 * error string for a page set that matches nothing, that a SHA-256 signature verifies, and when
 * the document is certified.
 */
package ralremex.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;

import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

public class PdfSignerTest {

    private static KeyStore.PrivateKeyEntry signer;

    @BeforeClass
    public static void signer() throws Exception {
        // Loaded once for the class from the PKCS#12 copy, with the PIN used as both the store and
        // the entry password.
        signer = (KeyStore.PrivateKeyEntry) Fixture.p12().getEntry("signer", new KeyStore.PasswordProtection(Fixture.PIN.toCharArray()));
    }

    private static PdfReader sign(String pageNo, boolean cosign, boolean useSha256) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each call writes a fresh three-page PDF to target and signs it into memory; only pageNo,
        // cosign and the SHA-256 flag vary.
        PdfSigner.sign(new FileInputStream(Fixture.pdf("three.pdf", 3)), out, signer.getPrivateKey(), signer.getCertificateChain(),
                null, null, true, new Rectangle(240, 100, 450, 150), new int[1], "", "", pageNo, null, cosign, null, useSha256);
        return new PdfReader(out.toByteArray());
    }

    @Test
    public void signsTheSelectedPages() throws Exception {
        // Each pair is a pageNo value and the pages expected for it. The value doubles as the
        // assertion message, so a failure names its case.
        String[][] cases = {{"", "[1, 2, 3]"}, {"first", "[1]"}, {"last", "[3]"}, {"all", "[1, 2, 3]"}, {"even", "[2]"},
            {"odd", "[1, 3]"}, {"1,3", "[1, 3]"}};
        for (String[] c : cases) {
            assertEquals(c[0], c[1], Fixture.signedPages(sign(c[0], true, false)).toString());
        }
    }

    @Test
    public void evenPagesOfAOnePagePdfFail() throws Exception {
        String pdf = new String(Hex.encode(Files.readAllBytes(Fixture.pdf("one.pdf", 1).toPath())));
        KeystoreEntry entry = KeystoreEntry.read(Fixture.p12(), "signer", Fixture.PIN.toCharArray(), null);
        // A one-page PDF has no even page, so the generator returns a string starting "Error"
        // instead of throwing.
        String signed = new PDFSignatureGenerator("signer", pdf, entry, null, "even", true).generator();
        assertTrue(signed, signed.startsWith("Error"));
    }

    @Test
    public void sha256SignatureVerifies() throws Exception {
        PdfReader reader = sign("", true, true);
        assertTrue(Fixture.validlySigned(reader));
        assertEquals("SHA256", Fixture.hashAlgorithm(reader));
    }

    @Test
    public void certifiesUnlessCosigned() throws Exception {
        assertEquals(PdfSignatureAppearance.CERTIFIED_NO_CHANGES_ALLOWED, sign("", false, false).getCertificationLevel());
        assertEquals(PdfSignatureAppearance.NOT_CERTIFIED, sign("", true, false).getCertificationLevel());
    }
}
