package ralremex.sign;

import java.awt.Component;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * The Windows "MY" certificate store through the JDK's SunMSCAPI provider.
 */
public class WindowsStore {

    private KeyStore keyStore;
    private final List<String> aliasesList = new ArrayList<String>();

    /** "success", or null when the store can't be loaded. */
    public String init(String type, String password) {
        try {
            keyStore = KeyStore.getInstance("Windows-MY");
            keyStore.load(null, null);
            return "success";
        } catch (Exception ex) {
            System.out.println("Error - " + ex.getLocalizedMessage());
            return null;
        }
    }

    public TableEntriesBean getTableEntries(boolean enableExpiryCheck, String regexFilterIssuerName, String certificateType,
            String certificateClass) {
        return TableEntriesBean.list(keyStore, aliasesList, enableExpiryCheck, regexFilterIssuerName, certificateType, certificateClass);
    }

    public List<String> getAliasesList() {
        return aliasesList;
    }

    /** The entry of alias; Windows asks for the token's PIN itself. */
    public KeystoreEntry getKeyStoreEntry(String alias, Component parent) {
        return KeystoreEntry.read(keyStore, alias, null, parent);
    }

    public Certificate getCertificate(String alias) throws KeyStoreException {
        return keyStore.getCertificate(alias);
    }
}
