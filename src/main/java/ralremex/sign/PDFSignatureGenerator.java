/*
 * Turns a hex-encoded PDF into a Base64 string of the signed PDF, using the key, certificate chain
 * and provider taken from a KeystoreEntry at construction. generator reads the visible-signature
 * box from WebsignerResponse.getCoordinate(), or uses a fixed box if that fails. It then hands the
 * decoded bytes to PdfSigner.sign with SHA-256 and, if that throws, tries once more with SHA-1.
 * Failures are reported in the return value rather than thrown.
 */
package ralremex.sign;

import ralremex.WebsignerResponse;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.X509Certificate;

import org.apache.commons.codec.binary.Base64;

public class PDFSignatureGenerator {
	private PrivateKey privateKey;
	private String alias;
	/**
	 * Hex text of the PDF to sign, decoded afresh on each signing attempt.
	 */
	public String tbs;
	private X509Certificate certificate;
	private java.security.cert.Certificate[] certificateChain;
	private Provider provider;

	private String signtype;
	private boolean coSign;
	private int x1, y1, x2, y2;
	public static WebsignerResponse response;
	String page;
	String panNo;

	/**
	 * Only stores values and validates nothing, though a null keystoreEntry fails at once with a
	 * NullPointerException.
	 */
	public PDFSignatureGenerator(String alias, String toBeSignedPDF, KeystoreEntry keystoreEntry, String signtype,
			String page, boolean coSign) {

		this.alias = alias;
		this.privateKey = keystoreEntry.getPrivateKey();
		this.tbs = toBeSignedPDF;
		this.certificate = keystoreEntry.getCertificate();
		this.certificateChain = keystoreEntry.getCertificateChain();
		this.provider = keystoreEntry.getProvider();
		this.coSign = coSign;
		this.page = page;
		this.signtype = signtype;

	}

	public String generator() {
		try {

			try {

				String value[];

				System.out.println("Getting input values ::" + WebsignerResponse.getCoordinate());
				// Expects four integers as "x1,y1,x2,y2", e.g. "240,100,450,150". A null value,
				// fewer than four parts or a non-number throws and falls through to the default
				// box below.
				value = WebsignerResponse.getCoordinate().split(",");
				x1 = Integer.parseInt(value[0]);
				System.out.println("Entered  choosen coordinate x1:" + x1);
				y1 = Integer.parseInt(value[1]);
				System.out.println("Entered  choosen coordinate y1:" + y1);
				x2 = Integer.parseInt(value[2]);
				System.out.println("Entered  choosen coordinate x2:" + x2);
				y2 = Integer.parseInt(value[3]);
				System.out.println("Entered  choosen coordinate y2:" + y2);
				System.out.println("inside generator");

			} catch (Exception ex) {
				System.out.println("Entered default coordinate" + ex);
				// The default box spans 240..450 across and 100..150 up, i.e. 210 by 50 units.
				x1 = 240;
				y1 = 100;
				x2 = 450;
				y2 = 150;
			}

			String ownerPassword = null;
			boolean isVisible = true;
			int[] signatureOnPage = new int[1];
			String reason = "";
			String location = "";

			byte[] signedBytes;
			com.itextpdf.text.Rectangle signRectangle = new com.itextpdf.text.Rectangle(x1, y1, x2, y2);

			try {
				// First try with SHA-256
				java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(
						org.bouncycastle.util.encoders.Hex.decode(tbs));
				java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();

				PdfSigner.sign(bais, baos, privateKey, certificateChain, provider, ownerPassword, isVisible,
						signRectangle, signatureOnPage, reason, location, page, response, coSign, panNo, true);
				signedBytes = baos.toByteArray();
				bais.close();
				baos.close();
			} catch (Exception sha256ex) {
				System.out.println("SHA-256 PDF signing failed, retrying with SHA-1: " + sha256ex.getMessage());
				// Retry with SHA-1
				java.io.ByteArrayInputStream bais2 = new java.io.ByteArrayInputStream(
						org.bouncycastle.util.encoders.Hex.decode(tbs));
				java.io.ByteArrayOutputStream baos2 = new java.io.ByteArrayOutputStream();

				PdfSigner.sign(bais2, baos2, privateKey, certificateChain, provider, ownerPassword, isVisible,
						signRectangle, signatureOnPage, reason, location, page, response, coSign, panNo, false);
				signedBytes = baos2.toByteArray();
				bais2.close();
				baos2.close();
			}

			// Reached only when one of the two attempts succeeded. If the retry also throws, the
			// outer catch returns a string starting with "Error - " instead of Base64, so callers
			// must check for that prefix.
			return Base64.encodeBase64String(signedBytes);
		} catch (Exception ex) {
			ex.printStackTrace();
			return "Error - " + ex.getLocalizedMessage();
		}

	}

}
