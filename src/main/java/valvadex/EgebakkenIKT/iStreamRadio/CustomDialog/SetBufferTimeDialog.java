/*
 * Lets the user view and change a stored buffer time in seconds. showDialog fills the input from
 * PerefrencesManager before showing. The save button rejects empty input, otherwise parses the
 * text as a float and passes it to saveTime, which stores it, shows a toast and hides the dialog.
 */
package valvadex.EgebakkenIKT.iStreamRadio.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import valvadex.EgebakkenIKT.iStreamRadio.Preferences.PerefrencesManager;
import valvadex.EgebakkenIKT.iStreamRadio.R;

public class SetBufferTimeDialog extends Dialog {
    Context context;
    PerefrencesManager preferences;
    Button saveBtn;
    EditText timeInput;
    public SetBufferTimeDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.buffer_time_dialog_layout);

        this.context = context;

        preferences = new PerefrencesManager(context);
        timeInput = findViewById(R.id.time_input);

        saveBtn = findViewById(R.id.set_time_btn);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(timeInput.getText().toString().equals(""))
                {
                    print("Please enter a valid interval");
                }
                else{
                    saveTime(Float.parseFloat(timeInput.getText().toString()));
                }
            }
        });
    }

    public void showDialog(){
        // Reloading the field from preferences on each show discards any unsaved edit from a
        // previous opening.
        timeInput.setText(String.valueOf(preferences.getBufferTime()));
        this.show();
    }

    private void saveTime(float seconds) {
        preferences.setBufferTime(seconds);
        print("Buffer time saved");
        // hide keeps this instance usable for a later showDialog call.
        this.hide();

    }

    private void print(String text){
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

}
