/*
 * Wraps a private SharedPreferences file that holds one boolean flag, USE_CONTACTS, behind a
 * lazily created shared instance. getInstance keeps the context from its first call and ignores
 * the argument on later calls.
 */
package tut.nahodimpodarki.ru.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedParameters {
	
	  private static SharedParameters instance;
	  public static final String USE_CONTACTS = "UseContacts";
	  public static final String SHARED_PARAMETERS = "SharedParameters";
	  
	  public SharedParameters(final Context context) {
	    prefs = context.getSharedPreferences(SHARED_PARAMETERS, Context.MODE_PRIVATE);
	  }
	  
	  public static SharedParameters getInstance(final Context context) {
	    if (instance == null) {
	      instance = new SharedParameters(context);
	    }
	    return instance;
	  }
	  
	  public void saveUseContacts(final boolean flag ) 
	    {
	    	prefs.edit().putBoolean(USE_CONTACTS, flag ).commit();
	    }
	    
	    public boolean getUseContacts() 
	    {
	    	// Returns false until saveUseContacts(true) has been called, and returns false again
	    	// after clearAll.
	    	return prefs.getBoolean(USE_CONTACTS, false );
	    }
	    
	  public void clearAll() {
	    prefs.edit().clear().commit();
	  }
		private SharedPreferences prefs;
	  
	}
