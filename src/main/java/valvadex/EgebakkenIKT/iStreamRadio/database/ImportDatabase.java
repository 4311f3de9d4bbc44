package valvadex.EgebakkenIKT.iStreamRadio.database;

import java.io.FileOutputStream;
import java.io.IOException;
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
	 * Overwrites the file at databasePath with the stream's bytes. An error reaches the caller, and
	 * both streams are closed either way.
	 */
	public void copyDataBase() throws IOException {
		  OutputStream databaseOutputStream = null;
		  try {

		   databaseOutputStream = new FileOutputStream(databasePath);

		   byte[] buffer = new byte[1024];
		   int length;
		   while ((length = ips.read(buffer)) > 0) {
		    databaseOutputStream.write(buffer, 0, length);
		   }
		   databaseOutputStream.flush();

		  } finally {
		   ips.close();
		   if (databaseOutputStream != null) databaseOutputStream.close();
		  }
		 
		 }



}
