package ralremex.sign;

/**
 * A PKCS#12 file store; Websigner only declares a field of it.
 */
public class P12Store {
}
