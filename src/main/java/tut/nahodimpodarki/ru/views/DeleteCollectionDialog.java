/*
 * Offers two server actions on a collection entry, deleting it or sending a question request, each
 * behind a non-cancelable progress dialog. onClick builds either a deleteCollection request from
 * nid or a delQuestion request from the question list, both with the stored token, and Response
 * receives the reply. A deleteCollection reply with status "ok" removes the entry at position from
 * the static GiftListActivity.collectionContacts and refreshes its static adapter on the UI
 * thread. Every other outcome, including a delQuestion reply of any status, just closes both
 * dialogs.
 */
package tut.nahodimpodarki.ru.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.List;

import org.json.JSONObject;

import tut.nahodimpodarki.ru.Config;
import tut.nahodimpodarki.ru.GiftListActivity;
import tut.nahodimpodarki.ru.MainActivity;
import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.http.HTTPConnector;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.http.ResponseListener;

public class DeleteCollectionDialog extends Dialog implements android.view.View.OnClickListener, ResponseListener{
	public Activity activity;
	/**
	 * Server id of the collection entry, sent in the delete request.
	 */
	private int nid;
	private ImageButton cancel;
	private Button btnDeleteCollection, btnCancelQueistion;
	/**
	 * Index into GiftListActivity.collectionContacts that is removed on a successful delete, so it
	 * must still match that entry when the reply arrives.
	 */
	private int position;
	/**
	 * The first element decides the button label, so the list must not be empty when onCreate
	 * runs.
	 */
	private List<Integer> question;
	
	private final String DELETECOLLECTON = "Удаление из коллекции...";
	private ProgressDialog lDialog;
	private GiftListActivity mGiftListActivity;
	
	public DeleteCollectionDialog(Activity activity, int nid, int position, List<Integer> question) {
		super(activity);
		this.activity = activity;
		this.nid = nid;
		this.position = position;
		this.question = question;
		mGiftListActivity = new GiftListActivity();
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		lDialog = new ProgressDialog(activity);
		lDialog.setCancelable(false);
		lDialog.setMessage(DELETECOLLECTON);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dg_delete_collection);
		
		btnCancelQueistion = (Button)findViewById(R.id.btnCancelQueistion);
		// A first element of -1 selects the addQuestion label and anything else selects
		// cancelQuestion. For example, [-1] shows addQuestion and [42] shows cancelQuestion.
		// Either way, the click sends the same delQuestion request.
		if (question.get(0) == -1) {
			btnCancelQueistion.setText(activity.getResources().getString(R.string.addQuestion));
		} else {
			btnCancelQueistion.setText(activity.getResources().getString(R.string.cancelQuestion));
		}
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
			lDialog.show();
			RequestContainer rc = RequestContainer.getDeleteCollectionRequest(nid, Config.getConfig(activity).getToken());
			rc.setResponseListener(this);
			HTTPConnector.getInstance().SendRequest(rc);
			break;
		case R.id.btnCancelQueistion:
			lDialog.show();
			// The whole list is passed to the request builder as given.
			RequestContainer rc1 = RequestContainer.getDeleteQuestionRequest(question, Config.getConfig(activity).getToken());
			rc1.setResponseListener(this);
			HTTPConnector.getInstance().SendRequest(rc1);
			break;
		default:
			break;
		}
	}

	@Override
	public void Response(RequestContainer rc) {
		// Both reply types share this listener, so the request type decides which branch runs;
		// other types are ignored.
		if (rc.getType() == RequestContainer.RequestType.deleteCollection) {
			// UPDATE LIST
			String response = rc.getResponse();
			
			JSONObject obj;
			try {
				obj = new JSONObject(response);
				if (obj.getString("status").equals("ok")) {
					// Removal and refresh are posted to the UI thread, while the dialogs close
					// immediately after posting.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							GiftListActivity.collectionContacts.remove(position);
							GiftListActivity.adapterCollectionContacts.notifyDataSetChanged();
						}
					});
					lDialog.cancel();
					cancel();
				}else {
					lDialog.cancel();
					cancel();
				}
			}catch(Exception ex) {
				ex.printStackTrace();
				lDialog.cancel();
				cancel();
			}
			
			Log.i(MainActivity.TAG, "DeleteCollection: "+ response);
			
		}else if (rc.getType() == RequestContainer.RequestType.delQuestion) {
			String response = rc.getResponse();
			
			JSONObject obj;
			try {
				obj = new JSONObject(response);
				// toString(4) pretty-prints with a four-space indent. It can throw JSONException,
				// which also ends up in the catch.
				Log.d(MainActivity.TAG, ""+obj.toString(4));
				// Both status branches do the same thing, so no list state changes for question
				// replies.
				if (obj.getString("status").equals("ok")) {
					lDialog.cancel();
					cancel();
				}else {
					lDialog.cancel();
					cancel();
				}
			}catch(Exception ex) {
				ex.printStackTrace();
				lDialog.cancel();
				cancel();
			}
		}
	}
}
