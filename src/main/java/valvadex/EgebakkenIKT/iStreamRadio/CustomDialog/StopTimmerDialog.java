/*
 * Collects a duration and a unit from the user and starts a stop timer in MediaPlayerService. The
 * constructor fills the unit spinner with Sec, Min and Hrs, then wires the button. Empty or
 * non-integer input shows a toast and leaves the dialog open. Valid input is converted to
 * milliseconds in setTimer and handed to MediaPlayerService.setStopper with the context. The
 * dialog is then hidden and its field cleared for the next use.
 */
package valvadex.EgebakkenIKT.iStreamRadio.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import valvadex.EgebakkenIKT.iStreamRadio.MediaPlayerService;
import valvadex.EgebakkenIKT.iStreamRadio.R;

import java.util.ArrayList;
import java.util.List;

public class StopTimmerDialog extends Dialog {

    Spinner timeUnit;
    List<String> unitsList;
    Context context;
    EditText inputTime;

    /**
     * These strings are both the spinner entries and the values setTimer compares the selection
     * against, so a changed label still matches its own branch.
     */
    final String seconds = "Sec";
    final String minutes = "Min";
    final String hours = "Hrs";

    long timeInterval;

    public StopTimmerDialog(Context context) {
        super(context);
        setContentView(R.layout.stops_dialog_layout);

        this.context = context;
        setTimeUnitsDropDown();

        inputTime = findViewById(R.id.time_input);

        Button setTimerBtn = findViewById(R.id.set_time_btn);

        setTimerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(inputTime.getText().toString().equals(""))
                {
                    Toast.makeText(context, "Please enter a time interval", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try {
                        setTimer(Integer.valueOf(inputTime.getText().toString()));
                    } catch (NumberFormatException e) {
                        Toast.makeText(context, "Please enter a time interval", Toast.LENGTH_SHORT).show();
                        // Returning here skips hide, so the dialog stays open for the user to
                        // correct the input.
                        return;
                    }
                    hide();
                    inputTime.setText("");
                }

            }
        });
    }

    private void setTimeUnitsDropDown()
    {
        unitsList = new ArrayList<>();
        unitsList.add(seconds);
        unitsList.add(minutes);
        unitsList.add(hours);

        timeUnit = findViewById(R.id.time_unit);

        ArrayAdapter<String> timeUnitAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, unitsList);
        timeUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeUnit.setAdapter(timeUnitAdapter);
    }

    private void setTimer(int interval)
    {
        // Resetting to zero means a selection matching no unit passes 0 rather than the previous
        // interval.
        timeInterval = 0;

        if(timeUnit.getSelectedItem().toString().equals(seconds))
        {
            timeInterval = interval*1000L;
        }

        else  if(timeUnit.getSelectedItem().toString().equals(minutes))
        {
            // The long literal widens the product to long before it can overflow int. For example,
            // 90 Min gives 90*60*1000 = 5,400,000 ms.
            timeInterval = interval*60L*1000;

        }else if(timeUnit.getSelectedItem().toString().equals(hours))
        {
            timeInterval = interval*60L*60*1000 ;
        }

        //START TIMER
        MediaPlayerService.setStopper(timeInterval, context);

    }
}
