/*
 * Holds the app's custom message permission name as a constant.
 */
package tw.com.draveria;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="tw.com.draveria.permission.C2D_MESSAGE";
    }
}
