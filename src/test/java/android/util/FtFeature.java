/*
 * Lets code that calls isFeatureSupport link and run in tests, answering false for every feature
 * id.
 */
package android.util;

/** The vendor's feature query on a vivo screen without a notch. */
public class FtFeature {
    public static boolean isFeatureSupport(int feature) {
        return false;
    }
}
