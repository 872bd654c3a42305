/*
 * Registers a provider named SunMSCAPI whose Windows-MY key store, unlike the Windows one backed
 * by the user's certificate store, holds only the key entries of a PKCS#12 file named by system
 * properties.
 */
package sun.security.mscapi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Windows JDK's SunMSCAPI provider, which only Windows has. Its "Windows-MY" key store holds the key
 * entries of the PKCS#12 file that the system properties windows.my.file and windows.my.password name.
 */
public class SunMSCAPI extends Provider {

    public SunMSCAPI() {
        super("SunMSCAPI", "1.0", "Windows-MY key store read from a PKCS#12 file");
        put("KeyStore.Windows-MY", WindowsMY.class.getName());
    }

    public static class WindowsMY extends KeyStoreSpi {

        private final Map<String, KeyStore.PrivateKeyEntry> entries = new LinkedHashMap<String, KeyStore.PrivateKeyEntry>();

        @Override
        public void engineLoad(InputStream stream, char[] password) throws IOException {
            KeyStore.PasswordProtection protection = new KeyStore.PasswordProtection(
                    System.getProperty("windows.my.password", "").toCharArray());
            try {
                // Ignores the stream and password passed to load. A missing windows.my.file gives
                // a null path, and the resulting exception is rethrown as an IOException.
                KeyStore file = KeyStore.getInstance(new File(System.getProperty("windows.my.file")), protection.getPassword());
                for (String alias : Collections.list(file.aliases())) {
                    if (file.isKeyEntry(alias)) {
                        entries.put(alias, (KeyStore.PrivateKeyEntry) file.getEntry(alias, protection));
                    }
                }
            } catch (Exception ex) {
                throw new IOException(ex);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(entries.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return entries.size();
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return entries.containsKey(alias) ? entries.get(alias).getPrivateKey() : null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return entries.containsKey(alias) ? entries.get(alias).getCertificateChain() : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return entries.containsKey(alias) ? entries.get(alias).getCertificate() : null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Writing or deleting entries throws here, whereas the Windows provider applies such
            // changes to the certificate store.
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }
    }
}
