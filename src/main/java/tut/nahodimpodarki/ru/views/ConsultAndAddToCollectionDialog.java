/*
 * Shows a title-less dialog with three buttons and passes each tap to a listener the caller
 * supplies: consult, collection or cancel. The dialog never dismisses itself on any tap, so
 * closing it is left to the listener. setListener may be called before or after show(), and taps
 * made while no listener is set are ignored.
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

import tut.nahodimpodarki.ru.R;

public class ConsultAndAddToCollectionDialog extends Dialog {
	private Activity activity;
	private ConsultAndAddToCollectionListener dialogListener;
	
	
	public ConsultAndAddToCollectionDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		// Clearing the window background lets the layout's own shape show instead of the default
		// dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because Android throws if a
		// feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dg_consult_collection);
		
		Button consult = (Button) findViewById(R.id.btnConsult);
		Button collection = (Button) findViewById(R.id.btnCollection);
		Button cancel = (Button) findViewById(R.id.btnCancel);
	
		
		consult.setOnClickListener(onClickListener);
		collection.setOnClickListener(onClickListener);
		cancel.setOnClickListener(onClickListener);
	}
	
	/**
	 * One shared listener dispatches by view id, so a new button needs both a case here and a
	 * setOnClickListener call in onCreate.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnConsult:
				if (dialogListener != null) dialogListener.consult();
				break;
				
			case R.id.btnCollection:
				if (dialogListener != null) dialogListener.collection();
				break;
				
			case R.id.btnCancel:
				if (dialogListener != null) dialogListener.cancel();
				break;
			default:
				break;
			}
		}
	};
	
	public interface ConsultAndAddToCollectionListener {
		public void consult();
		public void collection();
		public void cancel();
	}
	
	public void setListener(ConsultAndAddToCollectionListener dialogListener) {
		this.dialogListener = dialogListener;
	}
}
