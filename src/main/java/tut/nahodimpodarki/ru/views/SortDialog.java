/*
 * Sends a deleteCollection request for nid with the stored token, using the dg_delete_collection
 * layout. onClick acts only on the close button and the delete button. Response logs the reply to
 * deleteCollection requests and changes no list or dialog state, so the dialog stays open after a
 * delete until the user closes it.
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

import tut.nahodimpodarki.ru.Config;
import tut.nahodimpodarki.ru.MainActivity;
import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.http.HTTPConnector;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.http.ResponseListener;

public class SortDialog extends Dialog implements android.view.View.OnClickListener, ResponseListener {
	public Activity activity;
	/**
	 * Server id of the entry to delete, fixed at construction.
	 */
	private int nid;
	private ImageButton cancel;
	private Button btnDeleteCollection, btnCancelQueistion;
	
	public SortDialog(Activity activity, int nid) {
		super(activity);
		this.activity = activity;
		this.nid = nid;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Same layout as DeleteCollectionDialog. It must contain btnCancelQueistion,
		// btnDeleteCollection and btnCancel, or the lookups below return null.
		setContentView(R.layout.dg_delete_collection);
		
		btnCancelQueistion = (Button)findViewById(R.id.btnCancelQueistion);
		btnCancelQueistion.setOnClickListener(this);
		btnDeleteCollection = (Button)findViewById(R.id.btnDeleteCollection);
		btnDeleteCollection.setOnClickListener(this);
		cancel = (ImageButton)findViewById(R.id.btnCancel);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			cancel();
			break;
		case R.id.btnDeleteCollection:
			// Sent without a progress dialog, so each tap sends another request.
			RequestContainer rc = RequestContainer.getDeleteCollectionRequest(nid, Config.getConfig(activity).getToken());
			rc.setResponseListener(this);
			HTTPConnector.getInstance().SendRequest(rc);
			
			break;
		default:
			break;
		}
	}

	@Override
	public void Response(RequestContainer rc) {
		if (rc.getType() == RequestContainer.RequestType.deleteCollection) {
			String response = rc.getResponse();

			Log.i(MainActivity.TAG, "DeleteCollection: "+ response);
		}
	}
}
