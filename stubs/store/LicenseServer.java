/*
 * Stand-in for the app store's licence server, which can't be had here. It always refuses:
 * no package, key or setting gets a licence from it.
 */
package store;

public final class LicenseServer {
    private LicenseServer() {
    }

    /** Asks whether the package is licensed to this user; the answer is always no. */
    public static boolean verify(String packageName, String key) {
        return false;
    }
}
