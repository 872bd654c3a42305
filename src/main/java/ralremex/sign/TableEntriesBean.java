/*
 * Turns a loaded key store into the rows of the certificate picker. list walks every alias and
 * keeps key entries whose X.509 certificate passes accept. For each, it adds a row of subject CN,
 * issuer CN and expiry date, and appends the alias to a caller-owned list at the same index.
 * accept applies the expiry, issuer-regex, key-usage and class filters in that order, with
 * certificateClass and commonName as helpers.
 */
package ralremex.sign;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.table.DefaultTableModel;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

/**
 * The rows of the certificate table, built the same way for every store.
 */
public class TableEntriesBean {

    /**
     * The columns are fixed, and Screen.choose finds this table by its "Issued To" header.
     */
    private final DefaultTableModel tableModel = new DefaultTableModel(new Object[] {"Issued To", "Issued By", "Expiry Date"}, 0);

    /**
     * Lists the key entries of keyStore that pass the filters, and fills aliases with their aliases, row for row.
     * Null when no store is loaded or it can't be read.
     */
    static TableEntriesBean list(KeyStore keyStore, List<String> aliases, boolean enableExpiryCheck, String regexFilterIssuerName,
            String certificateType, String certificateClass) {
        if (keyStore == null) {
            return null;
        }
        // Cleared first, so that row i and aliases.get(i) name the same entry even when the caller
        // reuses the list.
        aliases.clear();
        TableEntriesBean tableEntries = new TableEntriesBean();
        // Formats the day, the month abbreviated in the default locale, and a four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        try {
            for (String alias : Collections.list(keyStore.aliases())) {
                Certificate certificate = keyStore.getCertificate(alias);
                if (keyStore.isKeyEntry(alias) && certificate instanceof X509Certificate
                        && accept((X509Certificate) certificate, enableExpiryCheck, regexFilterIssuerName, certificateType, certificateClass)) {
                    X509Certificate cert = (X509Certificate) certificate;
                    tableEntries.tableModel.addRow(new Object[] {commonName(cert.getSubjectDN().getName()),
                            commonName(cert.getIssuerDN().getName()), sdf.format(cert.getNotAfter())});
                    aliases.add(alias);
                }
            }
        } catch (KeyStoreException ex) {
            System.out.println("Error - " + ex.getLocalizedMessage());
            // Returns null here, as it does for a missing store, so the caller gets no table at
            // all.
            return null;
        }
        return tableEntries;
    }

    private static boolean accept(X509Certificate cert, boolean enableExpiryCheck, String regexFilterIssuerName,
            String certificateType, String certificateClass) {
        if (enableExpiryCheck) {
            try {
                cert.checkValidity();
            } catch (CertificateException ex) {
                return false;
            }
        }
        // Uses find, not matches, so the regex can hit any part of the issuer DN.
        if (regexFilterIssuerName != null && !regexFilterIssuerName.isEmpty()
                && !Pattern.compile(regexFilterIssuerName).matcher(cert.getIssuerDN().getName()).find()) {
            return false;
        }
        boolean[] keyUsage = cert.getKeyUsage();
        String type = certificateType == null ? "" : certificateType.toLowerCase();
        // Key-usage bits 0 and 1 are digital signature and non-repudiation, and bit 2 is key
        // encipherment. Without a key-usage extension, the type filter passes every certificate.
        if (keyUsage != null && (type.startsWith("sign") && !keyUsage[0] && !keyUsage[1] || type.startsWith("encrypt") && !keyUsage[2])) {
            return false;
        }
        return certificateClass == null || certificateClass.isEmpty() || certificateClass.equals(certificateClass(cert));
    }

    /**
     * The class as the Sign handler finds it: the last digit of the first policy OID, else the issuer's "Class N", else 3.
     */
    private static String certificateClass(X509Certificate cert) {
        byte[] extvalue = cert.getExtensionValue(X509Extensions.CertificatePolicies.getId());
        if (extvalue != null) {
            try {
                ASN1Sequence policies = (ASN1Sequence) X509ExtensionUtil.fromExtensionValue(extvalue);
                String id = PolicyInformation.getInstance(policies.getObjectAt(0)).getPolicyIdentifier().getId();
                // Only the OID's last character counts: an OID ending ".2" gives "2". A last digit
                // outside 1 to 3 gives null, which no non-empty filter equals.
                String last = id.substring(id.length() - 1);
                return "123".contains(last) ? last : null;
            } catch (IOException ex) {
                return null;
            }
        }
        String issuer = commonName(cert.getIssuerDN().getName());
        // Order matters: "Class III" also contains "Class II" and "Class I", so testing 3 before 2
        // before 1 keeps a Class III issuer from reading as 1.
        for (String[] c : new String[][] {{"3", "Class 3", "Class III"}, {"2", "Class 2", "Class II"}, {"1", "Class 1", "Class I"}}) {
            if (issuer.contains(c[1]) || issuer.contains(c[2])) {
                return c[0];
            }
        }
        // The default when neither the policy nor the issuer CN names a class.
        return "3";
    }

    private static String commonName(String dn) {
        List<?> cn = new X509Name(dn).getValues(X509Name.CN);
        // Gives the first CN value, or "" when the DN has none.
        return cn.isEmpty() ? "" : cn.get(0).toString();
    }

    public DefaultTableModel getTableModel() {
        return tableModel;
    }
}
