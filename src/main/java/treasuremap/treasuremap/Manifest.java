/*
 * Holds the app's custom permission name as a string constant.
 */
package treasuremap.treasuremap;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE="treasuremap.treasuremap.permission.JPUSH_MESSAGE";
    }
}
