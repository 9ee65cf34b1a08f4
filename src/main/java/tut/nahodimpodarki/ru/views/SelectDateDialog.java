/*
 * Lets the user pick a date and type a description, then sends both for the contact set through
 * setContactId. Accept formats the picker's date and calls ApiClient.addContactDate
 * asynchronously. The dialog closes only when a response arrives; an error leaves it open.
 */
package tut.nahodimpodarki.ru.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;

import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.api.ApiClient;
import tut.nahodimpodarki.ru.api.contacts.AddContactDateResponse;

public class SelectDateDialog extends Dialog implements android.view.View.OnClickListener {
	public Activity activity;
	private DatePicker datePicker1;
	private EditText etDiscriptionEvent;
	private Integer contactId;
	
	public SelectDateDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dg_select_date);
		
		ImageButton cancel = (ImageButton)findViewById(R.id.btnCancel);
		cancel.setOnClickListener(this);
		
		datePicker1 = (DatePicker)findViewById(R.id.datePicker1);
		etDiscriptionEvent = (EditText)findViewById(R.id.etDiscriptionEvent);
		
		Button btnAccept = (Button) findViewById(R.id.btnAccept);
		btnAccept.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			cancel();
			break;
		case R.id.btnAccept:
			addDate();
			break;
		default:
			break;
		}		
	}
	
	private void addDate() {
		ApiClient api = new ApiClient(activity);
		// DatePicker months are zero-based
		String date = String.format("%d-%02d-%02d", datePicker1.getYear(), datePicker1.getMonth() + 1, datePicker1.getDayOfMonth());
		String dateDescription = etDiscriptionEvent.getText().toString();
		
		// null is passed as the third argument. The response callback ignores the returned body
		// and only closes the dialog.
		api.addContactDate(contactId, date, null, dateDescription, new ApiClient.ApiCallback<AddContactDateResponse>() {
			@Override
			public void response(AddContactDateResponse response) {
				SelectDateDialog.this.cancel();
			}
			
			@Override
			public void error() {
				
			}
		});
	}

	/**
	 * Must be set before Accept is tapped, because contactId is read when the request is built and
	 * would otherwise be sent as null.
	 */
	public void setContactId(Integer contactId) {
		this.contactId = contactId;
	}

}
