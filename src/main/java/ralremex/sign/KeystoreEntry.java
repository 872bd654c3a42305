package ralremex.sign;

import java.awt.Component;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.swing.JOptionPane;

/**
 * The private key, the certificate and its chain of one entry of a key store, with the store's provider.
 */
public class KeystoreEntry {

    private final PrivateKey privateKey;
    private final X509Certificate certificate;
    private final Certificate[] certificateChain;
    private final Provider provider;

    public KeystoreEntry(PrivateKey privateKey, X509Certificate certificate, Certificate[] certificateChain, Provider provider) {
        this.privateKey = privateKey;
        this.certificate = certificate;
        this.certificateChain = certificateChain;
        this.provider = provider;
    }

    /**
     * Reads the entry of alias from a loaded key store; null, after a message on parent, when it can't be read.
     */
    static KeystoreEntry read(KeyStore keyStore, String alias, char[] password, Component parent) {
        try {
            return new KeystoreEntry((PrivateKey) keyStore.getKey(alias, password), (X509Certificate) keyStore.getCertificate(alias),
                    keyStore.getCertificateChain(alias), keyStore.getProvider());
        } catch (Exception ex) {
            System.out.println("Error - " + ex.getLocalizedMessage());
            JOptionPane.showMessageDialog(parent, "Unable to read the certificate from the keystore.");
            return null;
        }
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public Certificate[] getCertificateChain() {
        return certificateChain;
    }

    public Provider getProvider() {
        return provider;
    }

    public boolean isReady() {
        return privateKey != null && certificate != null;
    }
}
