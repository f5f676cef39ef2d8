/*
 * Declares the same permission-name string constant for the billing package.
 */
package net.talveren.asdk.billing;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.talveren.android.pf.greeapp53188.permission.C2D_MESSAGE";
    }
}
