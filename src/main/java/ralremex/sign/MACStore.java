package ralremex.sign;

/**
 * The token on a Mac: the same PKCS#11 login as on Linux.
 */
public class MACStore extends LinuxStore {
}
