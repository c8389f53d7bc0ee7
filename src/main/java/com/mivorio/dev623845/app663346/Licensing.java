/*
 * Holds one process-wide flag that only ever moves from unrestricted to restricted; volatile makes
 * a set on any thread visible to all threads.
 */
package com.mivorio.dev623845.app663346;

/**
 * The licence state of this process: restricted once a licence check was refused.
 */
final class Licensing {
    private static volatile boolean restricted = false;

    private Licensing() {
    }

    static void restrict() {
        restricted = true;
    }

    static boolean isRestricted() {
        return restricted;
    }
}
