/*
 * Provides a plain Android dialog whose content comes from the recording_action layout, with no
 * behaviour attached here.
 */
package valvadex.EgebakkenIKT.iStreamRadio.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import valvadex.EgebakkenIKT.iStreamRadio.R;

public class RecordingAction extends Dialog {
    public RecordingAction(@NonNull Context context) {
        super(context);
        setContentView(R.layout.recording_action);
    }
}
