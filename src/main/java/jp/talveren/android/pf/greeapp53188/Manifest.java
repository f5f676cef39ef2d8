/*
 * Exposes one string constant, the package-scoped push messaging permission name, for code that
 * must refer to it.
 */
package jp.talveren.android.pf.greeapp53188;

public final class Manifest {
  /** Permission required to receive push notification */
  public static final class permission {
    public static final String C2D_MESSAGE = "jp.talveren.android.pf.greeapp53188.permission.C2D_MESSAGE";
  }
}
