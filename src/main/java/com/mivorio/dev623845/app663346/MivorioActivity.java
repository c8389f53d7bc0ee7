/*
 * Gives the gallery's activities a common set-up chain: initialize calls setupActivity, which sets
 * the layout and then runs checkLicense, which defers to performCheck. Subclasses hook in by
 * overriding the steps of this chain.
 */
package com.mivorio.dev623845.app663346;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import store.LicenseServer;

/**
 * Base of the gallery's activities. Each one calls the set-up after super.onCreate: it sets the
 * content layout and runs the licence check.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Asks the store's licence server; a refused check marks the app restricted.
     */
    static class LicenseChecker {
        /**
         * The package name and key go to the store's server; any refusal sets the process-wide
         * flag, which then stays set for every later activity.
         */
        boolean check(Activity activity, String key) {
            boolean licensed = LicenseServer.verify(activity.getPackageName(), key);
            if (!licensed) {
                Licensing.restrict();
            }
            return licensed;
        }
    }

    protected abstract void setContentLayout();

    public abstract String[] getActivityClasses();

    protected boolean isRootActivity() {
        return true;
    }

    protected boolean isFeatureEnabled() {
        return false;
    }

    /** The licence check; the grid names it checkLicense, the pager performCheck. */
    protected boolean checkLicense() {
        return performCheck();
    }

    /**
     * Returns false unless a subclass overrides it; setupActivity discards the result of
     * checkLicense, so a refusal acts only through the flag.
     */
    protected boolean performCheck() {
        return false;
    }

    /** The set-up; the grid names it initialize, the pager setupActivity. */
    protected void initialize() {
        setupActivity();
    }

    protected void setupActivity() {
        setContentLayout();
        checkLicense();
    }
}
