/*
 * Carries the outcome of a signing back to the page: a status, the chosen certificate's details as
 * strings, the signature, and an applet. Every field is a plain mutable value with no checks. The
 * one exception is the signature rectangle, which is static and so is shared by every instance.
 */
package ralremex;

import java.applet.Applet;

/**
 * What Websigner hands back to the page: the status, the signer's details and the signature.
 */
public class WebsignerResponse {

    /** The signature's rectangle, "x1,y1,x2,y2". */
    private static String coordinate;

    /**
     * Screen.open sets a new Applet here before starting Websigner on its own thread.
     */
    private Applet applet;
    private String finalStatus;
    private String certificateClass;
    private String commonName;
    private String country;
    private String email;
    /**
     * The dates are kept as strings, so their format is whatever the setter was given; nothing
     * here parses them.
     */
    private String expiryDate;
    private String issuedDate;
    private String issuerCommonName;
    /**
     * Also a string, so nothing here fixes its radix; CertViewer, for comparison, shows serials in
     * base 16.
     */
    private String serialNumber;
    private String signature;
    private String subjectDN;

    /**
     * Static, so there is one value for the whole JVM. A later signing overwrites the rectangle
     * that an earlier response would read, and the value stays from one request to the next until
     * it is set again.
     */
    public static String getCoordinate() {
        return coordinate;
    }

    public static void setCoordinate(String coordinate) {
        WebsignerResponse.coordinate = coordinate;
    }

    public Applet getApplet() {
        return applet;
    }

    public void setApplet(Applet applet) {
        this.applet = applet;
    }

    public String getFinalStatus() {
        return finalStatus;
    }

    public void setFinalStatus(String finalStatus) {
        this.finalStatus = finalStatus;
    }

    public String getCertificateClass() {
        return certificateClass;
    }

    public void setCertificateClass(String certificateClass) {
        this.certificateClass = certificateClass;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getIssuedDate() {
        return issuedDate;
    }

    public void setIssuedDate(String issuedDate) {
        this.issuedDate = issuedDate;
    }

    public String getIssuerCommonName() {
        return issuerCommonName;
    }

    public void setIssuerCommonName(String issuerCommonName) {
        this.issuerCommonName = issuerCommonName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSubjectDN() {
        return subjectDN;
    }

    public void setSubjectDN(String subjectDN) {
        this.subjectDN = subjectDN;
    }
}
