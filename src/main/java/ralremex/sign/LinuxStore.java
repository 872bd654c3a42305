package ralremex.sign;

import java.awt.Component;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * A PKCS#11 token through the JDK's SunPKCS11 provider. The system property pkcs11.library names the token's library.
 */
public class LinuxStore {

    private Provider initProvider;
    private KeyStore keyStore;
    private final List<String> aliasesList = new ArrayList<String>();

    /**
     * Logs into the token: "success", the load's error message ("load failed" for a wrong password), or "fail" when
     * no provider can be made for the library.
     */
    public String init(char[] password) {
        try {
            initProvider = Security.getProvider("SunPKCS11").configure("--name=Token\nlibrary=" + System.getProperty("pkcs11.library"));
        } catch (Exception ex) {
            System.out.println("Error - " + ex.getLocalizedMessage());
            return "fail";
        }
        try {
            KeyStore store = KeyStore.getInstance("PKCS11", initProvider);
            store.load(null, password);
            keyStore = store;
            Security.addProvider(initProvider);
            return "success";
        } catch (Exception ex) {
            System.out.println("Error - " + ex.getLocalizedMessage());
            return String.valueOf(ex.getMessage());
        }
    }

    public Provider getInitProvider() {
        return initProvider;
    }

    public TableEntriesBean getTableEntries(boolean enableExpiryCheck, String regexFilterIssuerName, String certificateType) {
        return TableEntriesBean.list(keyStore, aliasesList, enableExpiryCheck, regexFilterIssuerName, certificateType, null);
    }

    public List<String> getAliasesList() {
        return aliasesList;
    }

    public KeystoreEntry getKeyStoreEntry(char[] password, String alias, Component parent) {
        return KeystoreEntry.read(keyStore, alias, password, parent);
    }

    public Certificate getCertificate(String alias) throws KeyStoreException {
        return keyStore.getCertificate(alias);
    }
}
