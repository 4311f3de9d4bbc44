/*
 * Each call builds the typeface from fonts/Fyodor.ttf in the app's assets.
 */
package valvadex.EgebakkenIKT.iStreamRadio.util;

import android.content.Context;
import android.graphics.Typeface;

public class TYPEFACE {

    public static Typeface getFyodorFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Fyodor.ttf");
    }
}
