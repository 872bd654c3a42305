package ralremex.sign;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The test token, made once a JVM by stubs/make-token.sh, its PKCS#12 copy, and the PDFs to sign.
 */
final class Fixture {

    static final String PIN = "123456";
    static final String PAN = "ABCDE1234F";
    static final File P12 = new File("target/token/certs.p12");
    private static boolean made;

    static synchronized void token() throws Exception {
        if (!made && new ProcessBuilder("bash", "stubs/make-token.sh", PIN, PAN).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("make-token.sh failed");
        }
        made = true;
    }

    static KeyStore p12() throws Exception {
        token();
        return KeyStore.getInstance(P12, PIN.toCharArray());
    }

    static File pdf(String name, int pages) throws Exception {
        File file = new File("target", name);
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        for (int page = 1; page <= pages; page++) {
            document.newPage();
            document.add(new Paragraph("page " + page));
        }
        document.close();
        return file;
    }

    /** The pages that show a signature: its field's page, and those that its appearance was drawn on. */
    static List<Integer> signedPages(PdfReader reader) {
        AcroFields fields = reader.getAcroFields();
        TreeSet<Integer> pages = new TreeSet<Integer>();
        for (String name : fields.getSignatureNames()) {
            pages.add(fields.getFieldPositions(name).get(0).page);
        }
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            PdfDictionary resources = reader.getPageN(page).getAsDict(PdfName.RESOURCES);
            if (resources != null && resources.getAsDict(PdfName.XOBJECT) != null) {
                pages.add(page);
            }
        }
        return new ArrayList<Integer>(pages);
    }

    /** True when the PDF holds one signature, over the whole document, that verifies. */
    static boolean validlySigned(PdfReader reader) throws Exception {
        AcroFields fields = reader.getAcroFields();
        List<String> names = fields.getSignatureNames();
        return names.size() == 1 && fields.signatureCoversWholeDocument(names.get(0)) && fields.verifySignature(names.get(0)).verify();
    }

    /** The digest of the PDF's first signature, such as "SHA256". */
    static String hashAlgorithm(PdfReader reader) {
        AcroFields fields = reader.getAcroFields();
        return fields.verifySignature(fields.getSignatureNames().get(0)).getHashAlgorithm();
    }
}
