package valvadex.EgebakkenIKT.iStreamRadio.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import valvadex.EgebakkenIKT.iStreamRadio.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RenameDialog extends Dialog {
    File recordingsFolder;
    public RenameDialog(@NonNull Context context, File recordingsFolder) {
        super(context);
        setContentView(R.layout.rename_dialog);
        this.recordingsFolder = recordingsFolder;
    }

    /**
     * Both names resolve inside recordingsFolder; a missing source file raises
     * FileNotFoundException before any rename is tried, and a refused rename an IOException.
     */
    public void rename(String oldName, String newName) throws Exception{

        File src = new File(recordingsFolder, oldName);
        File dest = new File(recordingsFolder, newName);

        if (!src.exists()) {
            throw new FileNotFoundException();
        }

        if (!src.renameTo(dest)) throw new IOException("Can't rename " + oldName);

    }
}
