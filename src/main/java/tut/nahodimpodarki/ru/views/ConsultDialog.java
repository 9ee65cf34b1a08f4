/*
 * Asks the user a yes/no question, sends the answer to the server, and removes the answered item
 * from the hosting list. A tap on yes or no shows a non-cancelable progress dialog and sends an
 * answerQuestion request with question_id, answer 1 or 0, geo and the stored token. Response then
 * handles the reply. On status "ok" the entry at position is removed from
 * GiftListActivity.selfQuestion and the adapter is refreshed. On any other status, or if the reply
 * fails to parse, both dialogs just close. The hosting activity must be a GiftListActivity,
 * because the success path casts it.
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
import android.widget.ImageButton;

import org.json.JSONObject;

import tut.nahodimpodarki.ru.Config;
import tut.nahodimpodarki.ru.GiftListActivity;
import tut.nahodimpodarki.ru.MainActivity;
import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.http.HTTPConnector;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.http.ResponseListener;

public class ConsultDialog extends Dialog implements android.view.View.OnClickListener, ResponseListener{
	public Activity activity;
	private ImageButton btnYesConsult, btnNoConsult, cancel;
	
	private final String DELETECOLLECTON = "Удаление из коллекции...";
	private ProgressDialog lDialog;
	private int question_id, geo;
	/**
	 * Index into GiftListActivity.selfQuestion that is removed on success, so it must still point
	 * at the same entry when the reply arrives.
	 */
	private int position;
	private GiftListActivity mGiftListActivity;
	
	public ConsultDialog(Activity activity, int question_id, int geo, int position) {
		super(activity);
		this.activity = activity;
		this.question_id = question_id;
		this.position = position;
		this.geo = geo;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		lDialog = new ProgressDialog(activity);
		// Non-cancelable so the user cannot back out while the request is in flight; it is closed
		// only from Response.
		lDialog.setCancelable(false);
		lDialog.setMessage(DELETECOLLECTON);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dg_consult);
		
		btnYesConsult = (ImageButton)findViewById(R.id.btnYesConsult);
		btnYesConsult.setOnClickListener(this);
		btnNoConsult = (ImageButton)findViewById(R.id.btnNoConsult);
		btnNoConsult.setOnClickListener(this);
		cancel = (ImageButton)findViewById(R.id.btnCancel);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			cancel();
			break;
		case R.id.btnYesConsult:
			lDialog.show();
			// Answer value 1 means yes; the no branch below differs only in sending 0.
			RequestContainer rc1 = RequestContainer.getAnswerQuestionRequest(question_id, 1, geo, Config.getConfig(activity).getToken());
			rc1.setResponseListener(this);
			HTTPConnector.getInstance().SendRequest(rc1);
			break;
		case R.id.btnNoConsult:
			lDialog.show();
			RequestContainer rc = RequestContainer.getAnswerQuestionRequest(question_id, 0, geo, Config.getConfig(activity).getToken());
			rc.setResponseListener(this);
			HTTPConnector.getInstance().SendRequest(rc);
			break;
		default:
			break;
		}
	}

	@Override
	public void Response(RequestContainer rc) {
		// Only answerQuestion replies are handled here.
		if (rc.getType() == RequestContainer.RequestType.answerQuestion) {
			// UPDATE LIST
			String response = rc.getResponse();
			
			JSONObject obj;
			try {
				obj = new JSONObject(response);
				if (obj.getString("status").equals("ok")) {
					// The removal is posted to the UI thread because adapter changes must happen
					// there. Both dialogs close right after posting, before the removal itself
					// runs.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							GiftListActivity.selfQuestion.remove(position);
							((GiftListActivity)activity).getSelfQuestionAdapter().notifyDataSetChanged();
						}
					});
					lDialog.cancel();
					cancel();
				}else {
					lDialog.cancel();
					cancel();
				}
			}catch(Exception ex) {
				// Any JSON error, including a missing status key, ends up here and only closes
				// both dialogs.
				ex.printStackTrace();
				lDialog.cancel();
				cancel();
			}
			
			// Logged after the dialogs close, whatever the outcome.
			Log.i(MainActivity.TAG, "addanswer: "+ response);
			
		}
	}
}
