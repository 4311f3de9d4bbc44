/*
 * Shows a list of country names read from the database and hands the tapped one back to the
 * calling activity. onCreate wires the menu button and the list click handler, then starts a
 * background task. That task opens the DBAdapter, copies column 1 of every country row into
 * countryNames, and closes the adapter again. When it finishes, the progress dialog is dismissed,
 * and the names are bound to a CountryAdapter, which draws a flag for each, only if at least one
 * row was read. A tap returns the name under "cname" with RESULT_OK and finishes.
 */
package valvadex.EgebakkenIKT.iStreamRadio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import valvadex.EgebakkenIKT.iStreamRadio.database.DBAdapter;
import valvadex.EgebakkenIKT.iStreamRadio.util.AsyncTaskTools;
import valvadex.EgebakkenIKT.iStreamRadio.util.ResourceManager;

public class CountriesListActivity extends Activity implements View.OnClickListener
{
	/**
	 * Built with this activity as its context; it is opened and closed only inside the background
	 * load.
	 */
	private DBAdapter dba = new DBAdapter(this);
	
	private ImageButton menuButton;
	private ListView countriesList;
	private String[] countryNames;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_countrieslist);

		menuButton = findViewById(R.id.menuButton);
		menuButton.setOnClickListener(this);
		
	    countriesList = findViewById(R.id.countriesList);
	    countriesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                int position, long id)
            {	       
            	Intent intent = new Intent();
            	// Position indexes countryNames directly because the adapter was built from this
            	// same array; rows exist only after a successful load has filled it.
            	intent.putExtra("cname", countryNames[position]);
            	setResult(RESULT_OK, intent);
            	finish();
            }
        });		      	    
	    
	    // Load countries
	    AsyncTaskTools.execute(new loadCountries());
	}

	@Override
	public void onClick(View v)
	{
		if (v == menuButton)
			showPopupMenu();		
	}	
	
	/**
	 * Only defers to the default behaviour, so leaving by back returns RESULT_CANCELED with no
	 * data.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}	
	
	private void showPopupMenu()
	{
		PopupMenu popup = new PopupMenu(this, menuButton);
		popup
		.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			public boolean onMenuItemClick(MenuItem item)
			{
				switch (item.getItemId())
				{
				case R.id.action_fb:
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://m.facebook.com/examplestation"));
					startActivity(intent);
				}
					break;
				case R.id.action_exit:
					// Returns RESULT_OK without an Intent, so the caller gets OK with no "cname"
					// extra and must check the data to tell this apart from a pick.
					setResult(Activity.RESULT_OK);
					finish();
					break;
				default:
					break;
				}
				// Returning true marks every item as handled, including ids not matched above.
				return true;
			}
		});

		popup.inflate(R.menu.menu_list);
		popup.show();
	}	
	
	/**
	 * Runs on AsyncTaskTools; only doInBackground touches the database, and the list is bound on
	 * the UI thread in onPostExecute.
	 */
	private class loadCountries extends AsyncTask<String, Void, Boolean>
	{		
		ProgressDialog pd;
		     
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			pd = new ProgressDialog(CountriesListActivity.this,
						ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage("Loading ...");
			// The dialog cannot be dismissed by the user, so the screen stays blocked until
			// onPostExecute runs.
			pd.setCancelable(false);
			pd.show();
			
			// Clean-up
			countryNames = null;			
		}
		
		@Override
		protected Boolean doInBackground(String... strings)
		{
			Boolean success = false;
			Cursor c = null;
	        
			try
			{
				dba.open();
				
				c = dba.getAllCountries();
				// An empty table leaves success false and countryNames null, so no adapter is set
				// and the list stays empty.
				if (c.getCount() > 0)
				{
					c.moveToFirst();
					// The array is sized from the row count before the walk, e.g. 3 rows fill
					// indices 0 to 2.
					countryNames = new String[c.getCount()];
					int count = 0;
					do
					{
						// Column index 1 is taken as the country name, so this depends on the
						// column order of the getAllCountries query.
						countryNames[count++] = c.getString(1);
					}
					while (c.moveToNext());
					
					success = true;
				}
							
				c.close();
				dba.close();
			}
			catch(Exception e)
			{
				success = false;
				e.printStackTrace();
				// The cursor may still be null if opening or querying failed, hence the check
				// before closing it.
				if (c != null) c.close();
				dba.close();
			}
			return success;
		}
        
        @Override
		protected void onPostExecute(Boolean success)
        {
			super.onPostExecute(success);
			
			// The dialog is dismissed whether the load succeeded or failed.
			pd.dismiss();
			
			if (success)
			{
				CountryAdapter adapter = new CountryAdapter(
					CountriesListActivity.this, R.layout.activity_countrieslist_row, countryNames);
				countriesList.setAdapter(adapter);
			}
        }	
	}    
	
	class CountryAdapter extends ArrayAdapter<String>
	{
	  private int itemResourceId;

	  public CountryAdapter(Context context, int itemResourceId,
			String[] countryNames)
	  {    
        super(context, itemResourceId, countryNames);
        this.itemResourceId = itemResourceId;    
      }

	  @Override
      public View getView(int position, View convertView, ViewGroup parent)
	  {
	    View itemView = convertView;

	    // A recycled row is reused as is and only its flag and text are rewritten below; a new row
	    // is inflated with no parent.
	    if (convertView == null)
	    { // Inflate new view
	      LayoutInflater inflater =
	    		  (LayoutInflater) getContext().getSystemService(
	    		                               Context.LAYOUT_INFLATER_SERVICE);
	      itemView = inflater.inflate(itemResourceId, null);
	    }
	    
	    // Get the country name at this position
	    String countryName = getItem(position);
	    
	    // Update flag with country name
	    ImageView imgCountryFlag = itemView.findViewById(R.id.countryFlag);
	    // The flag drawable is looked up from the country name itself, so it depends on the name
	    // text matching what ResourceManager expects.
	    imgCountryFlag.setImageResource(ResourceManager.getFlagDrawable(countryName));
	    
	    // Update country information at this position
	    TextView txtCountryName = itemView.findViewById(R.id.countryName);
	    txtCountryName.setText(countryName);
	    
	    // Return view with new information
	    return itemView;
	  }
	}   	
}
