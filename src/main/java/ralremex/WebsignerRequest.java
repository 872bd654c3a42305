/*
 * Holds the parameters of one signing request as plain mutable fields with getters and setters.
 * Nothing is checked or defaulted here, so each String stays null until it is set and the booleans
 * start false.
 */
package ralremex;

/**
 * What the page asks Websigner to sign, and how.
 */
public class WebsignerRequest {

    private String tbs;
    private String pdfOutputFile;
    private String toBeDisplayed;
    private String pageNo;
    /**
     * When given to TableEntriesBean.list, only a lowercase prefix counts. "Signing" becomes
     * "signing" and keeps keys for digital signature or non-repudiation, a value starting
     * "encrypt" keeps keys for key encipherment, and any other value filters nothing.
     */
    private String certificateType;
    /**
     * When given to TableEntriesBean.list, "1", "2" or "3" must equal the class found from the
     * certificate; null or empty lets every class through.
     */
    private String certificateClass;
    private String signType;
    private String panNo;
    /**
     * PdfSignerTest shows PdfSigner.sign certifying the PDF with no changes allowed when its
     * cosign argument is false, and leaving it uncertified when true.
     */
    private boolean cosign;
    private boolean enableExpiryCheck;
    /**
     * Matched with find against the issuer DN, so a partial match is enough: "O=Be.a" picks an
     * issuer of O=Beta. Null or empty turns the filter off.
     */
    private String regexFilterIssuerName;

    /** The PDFs to sign, hex-encoded, several joined by ##. */
    public String getTbs() {
        return tbs;
    }

    public void setTbs(String tbs) {
        this.tbs = tbs;
    }

    /** "5" lets the user browse for the PDF. */
    public String getPdfOutputFile() {
        return pdfOutputFile;
    }

    public void setPdfOutputFile(String pdfOutputFile) {
        this.pdfOutputFile = pdfOutputFile;
    }

    /** The file that the signed PDF is written to. */
    public String getToBeDisplayed() {
        return toBeDisplayed;
    }

    public void setToBeDisplayed(String toBeDisplayed) {
        this.toBeDisplayed = toBeDisplayed;
    }

    /** "", first, last, all, even, odd or a list such as 1,3. */
    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    public String getCertificateClass() {
        return certificateClass;
    }

    public void setCertificateClass(String certificateClass) {
        this.certificateClass = certificateClass;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getpanNo() {
        return panNo;
    }

    public void setpanNo(String panNo) {
        this.panNo = panNo;
    }

    public boolean isCosign() {
        return cosign;
    }

    public void setCosign(boolean cosign) {
        this.cosign = cosign;
    }

    public boolean isEnableExpiryCheck() {
        return enableExpiryCheck;
    }

    public void setEnableExpiryCheck(boolean enableExpiryCheck) {
        this.enableExpiryCheck = enableExpiryCheck;
    }

    public String getRegexFilterIssuerName() {
        return regexFilterIssuerName;
    }

    public void setRegexFilterIssuerName(String regexFilterIssuerName) {
        this.regexFilterIssuerName = regexFilterIssuerName;
    }
}
