/*
 * Builds a two-choice dialog from resource ids: a title, two button labels, and optional flags
 * that replace either button with static text. A tap on button1 or button2 calls the matching
 * method of the OnCustomDialogResult set through setOnCustomDialogResult, if one is set, and then
 * always dismisses the dialog; cancel only dismisses. The flags are read in onCreate, so they must
 * be given to the constructor before the dialog is first shown.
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
import android.widget.TextView;

import tut.nahodimpodarki.ru.R;

public class CustomDialog extends Dialog {

	private Activity activity;
	private OnCustomDialogResult dialogResult;
	
	/**
	 * String resource ids passed straight to setText(int), so they must be valid resource ids, not
	 * literal text.
	 */
	private int tittleResource;
	private int resource1, resource2;
	private boolean inQuestions = false;
	private boolean inCollection = false;
	
	public CustomDialog(Activity activity, int tittle, int resource1, int resource2) {
		super(activity);
		this.activity = activity;
		
		this.tittleResource = tittle;
		this.resource1 = resource1;
		this.resource2 = resource2;
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	/**
	 * The flags are ints where only 1 means true. For example, inQuestions=1 and inCollection=0
	 * hide button1 behind text1 but keep button2 active.
	 */
	public CustomDialog(Activity activity, int tittle, int resource1, int resource2, int inQuestions, int inCollection) {
		this(activity, tittle, resource1, resource2);
		this.inQuestions = inQuestions==1;
		this.inCollection = inCollection==1;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dg_custom);
		
		TextView tittle = (TextView)findViewById(R.id.tittle);
		tittle.setText(tittleResource);
		
		Button cancel = (Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(onClickListener);
		
		Button button1 = (Button)findViewById(R.id.button1);
		TextView text1 = (TextView)findViewById(R.id.text1);
		
		if (inQuestions) {
			// INVISIBLE rather than GONE keeps the button's space in the layout. No click listener
			// is attached in this branch, so the hidden button does nothing.
			button1.setVisibility(View.INVISIBLE);
			text1.setVisibility(View.VISIBLE);
		}else {
			button1.setText(resource1);
			button1.setOnClickListener(onClickListener);
		}
		
		Button button2 = (Button)findViewById(R.id.button2);
		TextView text2 = (TextView)findViewById(R.id.text2);
		if (inCollection) {
			button2.setVisibility(View.INVISIBLE);
			text2.setVisibility(View.VISIBLE);
		}else {
			button2.setText(resource2);
			button2.setOnClickListener(onClickListener);
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				dismiss();
				break;

			case R.id.button1:
				// The callback runs before dismiss, so the dialog is still showing when it is
				// called.
				if (dialogResult != null) {
					dialogResult.button1();
				}
				dismiss();
				break;
			case R.id.button2:
				if (dialogResult != null) {
					dialogResult.button2();
				}
				dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	public void setOnCustomDialogResult(OnCustomDialogResult dialogResult) {
		this.dialogResult = dialogResult;
	}
	
	public interface OnCustomDialogResult {
		public void button1();
		public void button2();
	}
}
