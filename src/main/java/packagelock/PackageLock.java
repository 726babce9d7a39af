package packagelock;

/**
 * Checks Play purchase receipts against the app's public key (the one BillingKeyProvider supplies)
 * with SignatureVerifier. A receipt counts only when its signature verifies; a missing or
 * malformed key fails every check.
 */
public class PackageLock {

    private static PackageLock instance;

    private final String publicKey;

    private PackageLock(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * The key is read once, on first use.
     */
    public static synchronized PackageLock getInstance() {
        if (instance == null) {
            instance = new PackageLock(SignatureVerifier.getBillingKey());
        }
        return instance;
    }

    public static boolean verify(PackageLock lock, String purchaseData, String signature) {
        try {
            return SignatureVerifier.verifyPurchase(lock.publicKey, purchaseData, signature);
        } catch (IllegalArgumentException e) {
            // a key that does not parse verifies nothing
            return false;
        }
    }
}
