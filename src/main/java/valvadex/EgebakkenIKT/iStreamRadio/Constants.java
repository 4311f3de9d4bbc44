/*
 * Holds two distinct integer request codes as shared public constants.
 */
package valvadex.EgebakkenIKT.iStreamRadio;

public class Constants
{
	public static final int CHANNELS_REQUEST_CODE = 222;	
	public static final int COUNTRIES_REQUEST_CODE = 333;	
}
