/*
 * Lets the user pick a sex and an age for one contact, saves the choice through the API and then
 * notifies registered listeners. Clicks fill the sex and age fields, which start at -1 for "not
 * chosen". Accept is refused with a toast until both are set. On Accept, callUpdateContact sends
 * both values for contact_id, and only its success callback closes the dialog and calls every
 * ChangeContactSexAgeListerner. Response handles update results that arrive as a RequestContainer
 * and ends the same way.
 */
package tut.nahodimpodarki.ru.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tut.nahodimpodarki.ru.MainActivity;
import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.api.ApiClient;
import tut.nahodimpodarki.ru.api.contacts.UpdateContactResponse;
import tut.nahodimpodarki.ru.data.FillAge;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.http.ResponseListener;

public class AgeSexContactsDialog extends Dialog implements
          android.view.View.OnClickListener, ResponseListener {
	
	  /**
	   * Listeners are called in the order they were added. Adding the same listener twice makes it
	   * fire twice.
	   */
	  private List<ChangeContactSexAgeListerner> listeners = new ArrayList<ChangeContactSexAgeListerner>();
    public Activity activity;
    /**
     * Holds a FillAge age ID, or -1 until an age button is clicked. In sex, 1 is female, 0 is male
     * and -1 is unset.
     */
    private int age;
    private int sex;
    private Button accept;
    private ImageButton cancel;
    private Button btnMale, btnFemale;
    private Button btnChild, btnAge25, btnAge69;
    private Button btnAge10, btnAge14, btnAge18, btnAge26, btnAge38, btnAge56;
    private LinearLayout llAgeList;
    
    /**
     * Sent as a decimal string in the update request and passed back unchanged to the listeners.
     */
    private int contact_id;
	private FillAge mFillAge;
    
    
    public AgeSexContactsDialog(Activity context, int contact_id) {
            super(context);
            this.activity = context;
            this.contact_id = contact_id;
            age = -1;
            sex = -1;
            mFillAge = new FillAge(context);
            this.getWindow().setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }


			@Override
    protected void onCreate(Bundle savedInstanceState)
    {
            super.onCreate(savedInstanceState);
            // Must be requested before setContentView, because Android rejects window features
            // that are requested after content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dg_age_sex);
            accept = (Button)findViewById(R.id.btnAccept);
            cancel = (ImageButton)findViewById(R.id.btnCancel);
            accept.setOnClickListener(this);
            cancel.setOnClickListener(this);
            
            // Age
            btnMale = (Button) findViewById(R.id.btnMale);
            btnFemale = (Button) findViewById(R.id.btnFemale);
            btnChild = (Button) findViewById(R.id.btnChild);
            btnAge25 = (Button) findViewById(R.id.btnAge25);
            btnAge69 = (Button) findViewById(R.id.btnAge69);
            btnAge10 = (Button) findViewById(R.id.btnAge10);
            btnAge14 = (Button) findViewById(R.id.btnAge14);
            btnAge18 = (Button) findViewById(R.id.btnAge18);
            btnAge26 = (Button) findViewById(R.id.btnAge26);
            btnAge38 = (Button) findViewById(R.id.btnAge38);
            btnAge56 = (Button) findViewById(R.id.btnAge56);
            
            llAgeList = (LinearLayout) findViewById(R.id.llAgeList);
            
            btnMale.setOnClickListener(this);
            btnFemale.setOnClickListener(this);
            btnChild.setOnClickListener(this);
            btnAge25.setOnClickListener(this);
            btnAge69.setOnClickListener(this);
            btnAge10.setOnClickListener(this);
            btnAge14.setOnClickListener(this);
            btnAge18.setOnClickListener(this);
            btnAge26.setOnClickListener(this);
            btnAge38.setOnClickListener(this);
            btnAge56.setOnClickListener(this);
    }


		@Override
    public void onClick(View v)
    {
            switch (v.getId())
            {     
                    case R.id.btnFemale:
							// White marks the selected button and #eba347 the unselected ones; the
							// age buttons use the same pair of colors.
							btnMale.setTextColor(Color.parseColor("#eba347"));
							btnFemale.setTextColor(Color.parseColor("#ffffff"));
							sex = 1;
                            break;
                            
                    case R.id.btnMale:
                            btnMale.setTextColor(Color.parseColor("#ffffff"));
							btnFemale.setTextColor(Color.parseColor("#eba347"));
							sex = 0;
                            break;

										// Resets both choices and dismisses the dialog without
										// contacting the server or the listeners.
										case R.id.btnCancel:
												age = -1;
												sex = -1;
                        cancel();
                        break;
                        

										case R.id.btnAccept:
										// Both values must differ from -1; otherwise only the
										// toast is shown and the dialog stays open.
										if ((age != -1) && (sex != -1))
										{
												callUpdateContact();
										} else
										{
	                            activity.runOnUiThread(new Runnable() {
                            	public void run()
																{
                                  Toast.makeText(activity, activity.getResources().getString(R.string.no_select_sex_or_age), Toast.LENGTH_SHORT).show();
                                }
                          });
										}
                        break;

                    // Any other clicked view is treated as an age button. Every button in
                    // llAgeList's rows is recolored as inactive and retagged with its index before
                    // the clicked button's tag is read.
                    default:
                    	// Перебираем все LinearLayouts в Основном Layout
                    	for (int k = 0; k <  llAgeList.getChildCount(); k++)
                    	{
                    		// The casts assume that llAgeList holds only LinearLayout rows of
                    		// Buttons; any other child makes them throw ClassCastException. The
                    		// tag j + 3*k counts each row as three buttons wide, so the first
                    		// button of the second row gets tag 3.
                    		LinearLayout l = (LinearLayout) llAgeList.getChildAt(k);
                    		// Перебираем все кнопки текущего LinearLayouts в Основном Layout
                    		for (int j = 0; j < l.getChildCount(); j++)
                    		{
                					Button b = (Button) l.getChildAt(j);
                					// Устанавливаем таг текущей кнопке
                					b.setTag(j + (3 * k));
                					// Устанавливаем цвет всех кнопок на неактивную
                					b.setTextColor(Color.parseColor("#eba347"));
                    		}
                    	}

											Button ageButton = (Button) v;

                    	// Присваиваем значение активной кнопке
                    	ageButton.setTextColor(Color.parseColor("#ffffff"));
                    	// Получаем ID возраста по тегу кнопки

                    	if ((Integer)ageButton.getTag() != 0)
                    	{
                    		// A tag of 1 or more reads FillAge index tag - 1, so tag 4 reads
                    		// getAgeId(3). Tag 0 reads index 24 instead.
                    		age = mFillAge.getAgeId((Integer)ageButton.getTag() - 1);
                    	} else
                    	{
                    		age = mFillAge.getAgeId(24);
                    	}

                      Log.i(MainActivity.TAG, "Color = " + age);
            }
    }
		
		/**
		 * Sends {"search_param":{"sex":sex,"age":age}} for this contact. Only the success callback
		 * closes the dialog; error() does nothing, so the dialog stays open with the choices kept.
		 */
		private void callUpdateContact() {

				JsonObject ubdateFields = new JsonObject();
				JsonObject searchParam = new JsonObject();
					searchParam.addProperty("sex", sex);
					searchParam.addProperty("age", age);
				ubdateFields.add("search_param", searchParam);

				String id = Integer.toString(contact_id);

				ApiClient api = new ApiClient(activity.getApplicationContext());
				api.updateContact(id, ubdateFields, new ApiClient.ApiCallback<UpdateContactResponse>() {
					@Override
					public void response(UpdateContactResponse data) {

						closeDialog();
					}

					@Override
					public void error() {

					}
				});
		}

	/**
	 * Dismisses the dialog first and then notifies the listeners. cancel() does not reset sex or
	 * age, so the listeners receive the accepted values.
	 */
	private void closeDialog() {
		cancel();
		for (ChangeContactSexAgeListerner l : listeners) {
			l.changeSexAge(sex, age, contact_id);
		}
	}


  /**
   * Acts only on ubdateContacts results and ignores a null body. A body that is not JSON, or that
   * has no "status" key, raises a JSONException, which is caught and only printed. When status is
   * "ok", the listeners are notified before cancel(), the reverse of the order in closeDialog.
   */
  @Override
	public void Response(RequestContainer rc) {
		if (rc.getType() == RequestContainer.RequestType.ubdateContacts) {
			String ubdateContactsResponse = rc.getResponse();

			if (ubdateContactsResponse!= null) {
				try {
					JSONObject json = new JSONObject(ubdateContactsResponse);

					Log.i(MainActivity.TAG, "ubdateContacts " + json.toString(4));
					String success = json.getString("status");
					if (success.equals("ok")) {
						for (ChangeContactSexAgeListerner l : listeners) {
							l.changeSexAge(sex, age, contact_id);
						}
						cancel();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}
	/**
	 * Receives the dialog's current sex and age fields together with the contact ID they were
	 * saved for.
	 */
	public interface ChangeContactSexAgeListerner {

		void changeSexAge(int sex, int age, int contact_id);
	}

	/**
	 * A listener added after the update has succeeded misses that notification.
	 */
	public void addSelectAgeSexListener(ChangeContactSexAgeListerner listener) {
		listeners.add(listener);
	}

	
	
}
