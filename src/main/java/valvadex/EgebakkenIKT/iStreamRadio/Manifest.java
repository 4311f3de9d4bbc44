/*
 * Declares one custom permission name as a nested string constant.
 */
package valvadex.EgebakkenIKT.iStreamRadio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="valvadex.EgebakkenIKT.iStreamRadio.permission.C2D_MESSAGE";
    }
}
