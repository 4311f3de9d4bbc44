/*
 * Form screen that stores a new local station from the entered name and URL. On OK it opens the
 * database and builds StationDetails with id -1, the current country id and the fixed values 0 and
 * 1. It adds that record with addLocalStation, then closes the database. Both OK and Cancel then
 * finish the activity without setting a result.
 */
package valvadex.EgebakkenIKT.iStreamRadio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import valvadex.EgebakkenIKT.iStreamRadio.database.DBAdapter;

public class CreateLocalStationActivity extends Activity implements View.OnClickListener
{
	private DBAdapter dba = new DBAdapter(this);
	
	private Button cancelButton;
	private Button okButton;
	
	private EditText stationNameField;
	private EditText stationURLField;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_local_station);
				
		stationNameField = findViewById(R.id.stationName);
		stationURLField = findViewById(R.id.stationURL);
		
		okButton = findViewById(R.id.okButton);
	    okButton.setOnClickListener(this);
	    
		cancelButton = findViewById(R.id.cancelButton);
	    cancelButton.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v)
	{
		if (v == okButton)
		{
           	dba.open();
           	           	
    		StationDetails localStationDetails =
    				new StationDetails(-1, stationNameField.getText().toString(),
    				stationURLField.getText().toString(),
    				dba.getCurrentCountryId(), 0, 1);
           	
        	dba.addLocalStation(localStationDetails);
        	       
        	dba.close();   	     	
		}
		else if (v == cancelButton)
		{
		}
		
		finish();
	}
}
