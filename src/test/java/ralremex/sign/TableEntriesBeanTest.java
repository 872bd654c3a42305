/*
 * Checks TableEntriesBean.list's filters one at a time on the test token's PKCS#12 copy, comparing
 * sorted "common name/alias" rows.
 */
package ralremex.sign;

import static org.junit.Assert.assertEquals;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rows and their filters, on the test token's two certificates: "Test Signer" (valid, issuer O=Alpha, for
 * signing, policy OID ending in 2) and "Old Signer Class III" (expired, issuer O=Beta, for encryption).
 */
public class TableEntriesBeanTest {

    private static KeyStore keyStore;
    private final List<String> aliases = new ArrayList<String>();

    @BeforeClass
    public static void load() throws Exception {
        keyStore = Fixture.p12();
    }

    /**
     * Joining each row's CN with the alias at the same index checks that the two stay aligned.
     * Sorting removes any dependence on the store's alias order.
     */
    private List<String> rows(boolean enableExpiryCheck, String regex, String type, String certificateClass) throws Exception {
        TableEntriesBean entries = TableEntriesBean.list(keyStore, aliases, enableExpiryCheck, regex, type, certificateClass);
        List<String> rows = new ArrayList<String>();
        for (int row = 0; row < entries.getTableModel().getRowCount(); row++) {
            rows.add(entries.getTableModel().getValueAt(row, 0) + "/" + aliases.get(row));
        }
        rows.sort(null);
        return rows;
    }

    @Test
    public void filtersByExpiryIssuerTypeAndClass() throws Exception {
        List<String> both = Arrays.asList("Old Signer Class III/expired", "Test Signer/signer");
        List<String> signer = Arrays.asList("Test Signer/signer");
        List<String> old = Arrays.asList("Old Signer Class III/expired");
        // Empty strings and false turn off every filter, so both entries appear.
        assertEquals(both, rows(false, "", "", ""));
        assertEquals(signer, rows(true, null, null, null));
        // The dot matches any character and find matches anywhere in the DN, so only the issuer
        // O=Beta passes.
        assertEquals(old, rows(false, "O=Be.a", null, null));
        // Lowercased to "signing", which starts with "sign".
        assertEquals(signer, rows(false, null, "Signing", null));
        assertEquals(old, rows(false, null, "encryption", null));
        assertEquals(signer, rows(false, null, null, "2"));
        assertEquals(old, rows(false, null, null, "3"));
        // Neither certificate is class 1, so the table comes back empty rather than null.
        assertEquals(Arrays.asList(), rows(false, null, null, "1"));
    }
}
