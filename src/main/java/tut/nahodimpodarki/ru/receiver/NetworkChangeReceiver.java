/*
 * Runs on each broadcast it receives and checks whether the device has a connected active network.
 * If there is none, it shows a long toast with a no-connection message. The result is kept in a
 * static flag, so getStatus on any instance returns the most recent check made by any instance.
 */
package tut.nahodimpodarki.ru.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkChangeReceiver extends BroadcastReceiver {	
		private Context mContext;
		String TAG = "myLogs";
	    private static boolean status;
	    public static AlertDialog.Builder alertDialogBuilder;
	    public static AlertDialog alertDialog;
		
		  @Override
		  public void onReceive(final Context context, final Intent intent) {
			  mContext = context;
	    	setStatus(isOnline());
	       if(!getStatus()){
	  			Toast.makeText(mContext, "Нет соединения с Интернетом...", Toast.LENGTH_LONG).show();
	  		   }
	  	  }
		  
		    public void setStatus(boolean on) 
			{
				status = on;
			}
			
			public boolean getStatus() 
			 {
				 return status;
			 }
			
			/**
			 * Reads the context stored by onReceive, so it only works after onReceive has run. A
			 * null active network counts as offline.
			 */
			public boolean isOnline() 
		    {
		        ConnectivityManager cm =
		            (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo nInfo = cm.getActiveNetworkInfo();
		        return  nInfo != null && nInfo.isConnected();
		    }
			
}
