package valvadex.EgebakkenIKT.iStreamRadio.database;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImportDatabase {
	 public static String databasePath = "/data/data/valvadex.EgebakkenIKT.iStreamRadio/databases/radioapp.sql";
	 
	 
	 InputStream ips;
	
	 public ImportDatabase(InputStream inputstream)
	 {
	  ips=inputstream;
	 }
	 
	 
	/**
	 * Overwrites the file at databasePath with the stream's bytes. Any error is only printed, so
	 * callers get no failure signal.
	 */
	public void copyDataBase() {
		  try {

		   OutputStream databaseOutputStream = new FileOutputStream(databasePath);

		   byte[] buffer = new byte[1024];
		   int length;
		   while ((length = ips.read(buffer)) > 0) {
		    databaseOutputStream.write(buffer, 0, length);
		   }
		   ips.close();
		   databaseOutputStream.flush();
		   databaseOutputStream.close();

		  } catch (Exception e) {
		   e.printStackTrace();
		  }
		 
		 }



}
