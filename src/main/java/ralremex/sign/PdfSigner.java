/*
 * Applies one signature to an incoming PDF and writes the signed file to an output stream. sign
 * opens the PDF in append mode, picks the pages that show the visible signature from
 * pagelevelselection, and sets the certification level from cosign. It then either lets iText
 * finish the signature on close, or, when useSha256 is set, reserves space, hashes the byte ranges
 * with SHA-256 and inserts a detached PKCS#7 itself. setVisibleSignature places the field on the
 * first chosen page and copies its appearance onto the rest, and any failure leaves sign as a
 * RuntimeException.
 */
package ralremex.sign;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfDate;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfPKCS7;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignature;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfString;

import ralremex.WebsignerResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.commons.codec.binary.Hex;

public class PdfSigner {

	public static void sign(InputStream is, OutputStream os, PrivateKey key, Certificate[] certificates,
			Provider provider, String ownerPassword, boolean isVisible, Rectangle signRectangle, int[] signatureOnPage,
			String reason, String location, String pagelevelselection, WebsignerResponse response, boolean cosign,
			String panNo, boolean useSha256) {
		PdfReader reader = null;

		// A null or blank owner password opens the file without one; otherwise the trimmed
		// password bytes are used to open an encrypted PDF.
		if (ownerPassword != null && ownerPassword.trim().length() != 0) {
			try {

				reader = new PdfReader(is, ownerPassword.trim().getBytes());
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}
		} else {

			try {
				reader = new PdfReader(is);
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}
		}

		PdfStamper stp = null;

		try {
			// '\0' keeps the source PDF version, and the final true appends an incremental update,
			// so earlier signatures in the file stay valid when co-signing.
			stp = PdfStamper.createSignature(reader, os, '\0', null, true);
		} catch (IOException ex) {

			throw new RuntimeException(ex);
		} catch (DocumentException ex) {
			throw new RuntimeException(ex);
		}

		Image img = null;
		try {
			URL imageURL = PdfSigner.class.getClassLoader().getResource("images/emsigner1.png");
			img = Image.getInstance(imageURL);
		} catch (Exception e1) {
			System.out.println("Error : " + e1.getLocalizedMessage());
		}

		BaseFont bf = null;
		try {
			bf = BaseFont.createFont("Helvetica", "Cp1252", true);
		} catch (Exception e1) {
			System.out.println("Error : " + e1.getLocalizedMessage());
		}

		img.setAbsolutePosition(350f, 0);
		img.setTransparency(new int[] { 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF });

		PdfSignatureAppearance sap = stp.getSignatureAppearance();
		// The SHA-1 path relies on this key and chain when stp.close() signs, while the SHA-256
		// path builds its own PdfPKCS7 from the same key and certificates.
		sap.setCrypto(key, certificates, null, PdfSignatureAppearance.WINCER_SIGNED);

		sap.setSignDate(Calendar.getInstance());

		Random random = new Random();

		byte[] signnamebytes = new byte[20];

		// 20 random bytes give a 40-character hex field name, so a new signature does not clash
		// with field names already in the document.
		random.nextBytes(signnamebytes);
		String sigFieldName = new String(Hex.encodeHex(signnamebytes));
		String pageNumber = "";

		int pageToBeSigned;
		List<Integer> pagesToBeSignedList = new ArrayList<Integer>();

		int totalPages = reader.getNumberOfPages();
		pageToBeSigned = 0;

		int i = 0;

		System.out.println("tot:" + totalPages);

		// Collects every page from 1 to totalPages, so with no page selection the signature covers
		// all pages; e.g. 3 pages give signatureOnPage {1,2,3}.
		for (int j = 1; j <= totalPages; j++) {
			pageToBeSigned = j;

			if (pageToBeSigned > 0) {
				if (!pagesToBeSignedList.contains(pageToBeSigned)) {

					System.out.println("pagetbs" + pageToBeSigned);
					pagesToBeSignedList.add(pageToBeSigned);
				}
			}
		}

		if (pagesToBeSignedList != null) {
			System.out.println("list::" + pagesToBeSignedList.size());
			signatureOnPage = new int[pagesToBeSignedList.size()];
			for (int p : pagesToBeSignedList) {
				signatureOnPage[i] = p;
				i++;
			}
		}
		if (isVisible) {

			// An empty selection uses the all-pages array built above, with the rectangle as
			// passed in.
			if (pagelevelselection.isEmpty()) {
				try {

					setVisibleSignature(sap, stp, signRectangle, signatureOnPage, sigFieldName);
					sap.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);

				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				}
			}

			else {
				List<Integer> pagesList = new ArrayList<Integer>();

				// The rectangle's corners are turned into text and parsed back to floats, and the
				// same four values are reused by every branch below.
				String cordinates = signRectangle.getLeft() + "," + signRectangle.getBottom() + "," + signRectangle.getRight() + ","
						+ signRectangle.getTop();
				String[] coords = cordinates.split(","); // Split the coordinate
															// list with comma.

				float x1 = Float.valueOf(coords[0]);
				float y1 = Float.valueOf(coords[1]);
				float x2 = Float.valueOf(coords[2]);
				float y2 = Float.valueOf(coords[3]);

				int pages[] = new int[totalPages];
				int page[] = new int[1];
				int multipages[] = null;

				String pageLevel[] = pagelevelselection.split(",");

				multipages = new int[pageLevel.length];
				List<Rectangle> signRect = new ArrayList<Rectangle>();

				// Keywords are matched ignoring case, and anything else is read as a
				// comma-separated page list.
				if (pagelevelselection.equalsIgnoreCase("first")) {
					pages[0] = 1;
					page[0] = pages[0];
					setVisibleSignature(sap, stp, new Rectangle(x1, y1, x2, y2), page, sigFieldName);
					sap.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
				} else if (pagelevelselection.equalsIgnoreCase("last")) {
					pages[0] = totalPages;
					page[0] = pages[0];
					setVisibleSignature(sap, stp, new Rectangle(x1, y1, x2, y2), page, sigFieldName);
					sap.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
				} else if (pagelevelselection.equalsIgnoreCase("all")) {
					for (int j = 0; j < totalPages; j++) {
						pages[j] = j + 1;
					}
					setVisibleSignature(sap, stp, new Rectangle(x1, y1, x2, y2), pages, sigFieldName);
					sap.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
				} else if (pagelevelselection.equalsIgnoreCase("even")) {
					// With fewer than two pages there is no even page, so sign fails with
					// IllegalArgumentException; it is raised outside any try here and propagates
					// to the caller.
					if (totalPages < 2) {
						System.out.println("invalid page no");
						throw new IllegalArgumentException("invalid page no");
					}
					// totalPages / 2 slots fit the even pages exactly: 5 pages give 2 slots,
					// filled with 2 and 4.
					int[] evenpages = new int[totalPages / 2];
					System.out.println("total pages: " + totalPages);
					int k = 0;
					for (int j = 1; j <= totalPages; j++) {
						if (j % 2 == 0) {
							evenpages[k] = j;
							System.out.println("k:" + k);
							k++;
							System.out.println("page to sign: " + pages[k]);
						}
					}
					System.out.println("pages:" + pages);
					setVisibleSignature(sap, stp, new Rectangle(x1, y1, x2, y2), evenpages, sigFieldName);
					sap.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
				} else if (pagelevelselection.equalsIgnoreCase("odd")) {
					
					// Odd pages are gathered in a list first; 5 pages give {1,3,5}.
					for (int j = 1; j <= totalPages; j++) {
						if (j % 2 != 0) {
							pagesList.add(j);
						}
					}
					int[] oddpages = new int[pagesList.size()];
					for(int j=0;j<pagesList.size();j++){
						oddpages[j]=pagesList.get(j);
					}
					setVisibleSignature(sap, stp, new Rectangle(x1, y1, x2, y2), oddpages, sigFieldName);
					sap.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
				}
				else{
				// Each entry must be a bare integer. "2,5" gives {2,5}, putting the field on page
				// 2 and a copy of its look on page 5, while "2,x" or "2, 5" throws
				// NumberFormatException.
				for (int j = 0; j < pageLevel.length; j++) {
					System.out.println("page " + pageLevel[j]);
					multipages[j] = Integer.valueOf(pageLevel[j]);
					signRect.add(new Rectangle(x1, y1, x2, y2));
				}
				setVisibleSignature(sap, stp, new Rectangle(x1, y1, x2, y2), multipages, sigFieldName);
				sap.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
			}
		}
	}
		// Decided after the page branches, so it replaces any level they set: a co-signature stays
		// uncertified, while a first signature certifies the document with no further changes
		// allowed.
		if (cosign) {

			sap.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);

		} else {
			sap.setCertificationLevel(PdfSignatureAppearance.CERTIFIED_NO_CHANGES_ALLOWED);
		}

		try {
			// When false, stp.close() signs through the crypto given to setCrypto above; when
			// true, the signature is built by hand below.
			if (!useSha256) {
				// Fallback path: SHA-1
				stp.close();
			} else {
				// Default path: SHA-256 with external signature building

			// Initialize PdfSignature dictionary
			PdfSignature cryptoDic = new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);
			cryptoDic.setDate(new PdfDate());
			if (reason != null && reason.length() > 0) {
				cryptoDic.setReason(reason);
			}
			if (location != null && location.length() > 0) {
				cryptoDic.setLocation(location);
			}

			// Must be set before preClose, which writes this dictionary with a placeholder for
			// /Contents.
			sap.setCryptoDictionary(cryptoDic);

			// Pre-close to reserve space for the signature (hex-encoded, hence twice the size plus delimiters)
			final int reserved = 16384;
			// With reserved at 16384 this asks for 32770 bytes of /Contents.
			HashMap<PdfName, Integer> exc = new HashMap<PdfName, Integer>();
			exc.put(PdfName.CONTENTS, Integer.valueOf(reserved * 2 + 2));
			sap.preClose(exc);

			String providerName = (provider != null) ? provider.getName() : null;
			// Named SHA256 so the digest recorded in the signature matches the MessageDigest used
			// below.
			PdfPKCS7 pk7 = new PdfPKCS7(key, certificates, null, "SHA256", providerName, false);

			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// The range stream is the whole file except the reserved /Contents gap, which is
			// exactly what the signature must cover; it is read in 8192-byte chunks.
			InputStream data = sap.getRangeStream();
			byte buff[] = new byte[8192];
			int len;
			while ((len = data.read(buff)) > 0) {
				md.update(buff, 0, len);
			}
			byte[] hash = md.digest();

			Calendar cal = Calendar.getInstance();
			// The signed attributes embed the document hash and signing time and are fed to pk7 to
			// be signed. The same hash and calendar then go into getEncodedPKCS7 so the two agree.
			byte[] sh = pk7.getAuthenticatedAttributeBytes(hash, cal, null);
			pk7.update(sh, 0, sh.length);

			byte[] encodedSig = pk7.getEncodedPKCS7(hash, cal);

			// A signature larger than the reserved space cannot be written, and the catch below
			// reports it as a RuntimeException.
			if (encodedSig.length > reserved) {
				throw new DocumentException("Signature size " + encodedSig.length + " exceeds reserved /Contents " + reserved);
			}

			// close expects exactly the reserved byte count, so the signature is copied into a
			// zero-filled array of that size.
			byte[] outc = new byte[reserved];
			System.arraycopy(encodedSig, 0, outc, 0, encodedSig.length);

			PdfString contentsStr = new PdfString(outc);
			contentsStr.setHexWriting(true);
			PdfDictionary dic2 = new PdfDictionary();
			dic2.put(PdfName.CONTENTS, contentsStr);
			sap.close(dic2);
			} // end useSha256 else
		} catch (Exception ex) {
			throw new RuntimeException(
				"PDF signing failed (useSha256=" + useSha256 + "): " + ex.getMessage(), ex);
		} finally {
			// The reader is closed whether signing succeeded or not, and an error here is only
			// printed so it cannot hide the signing outcome.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	// Sets the signature field on the first page of pages, and draws the same appearance at the same place on the others.
	private static void setVisibleSignature(PdfSignatureAppearance sap, PdfStamper stp, Rectangle rect, int[] pages,
			String fieldName) {
		// An empty pages array throws ArrayIndexOutOfBoundsException here.
		sap.setVisibleSignature(rect, pages[0], fieldName);
		try {
			for (int p = 1; p < pages.length; p++) {
				// getAppearance returns the same template for every page, so each copy looks
				// identical to the field's appearance.
				stp.getOverContent(pages[p]).addTemplate(sap.getAppearance(), rect.getLeft(), rect.getBottom());
			}
		} catch (DocumentException ex) {
			throw new RuntimeException(ex);
		}
	}
}
