/*
 * Shows a fixed list of sort choices and applies the tapped one to the hosting GiftListActivity.
 * onCreate fills the static sortCollectionContacts with seven labelled entries and binds them to
 * the list view through SortCollectionContactsAdapters. A tap passes the entry's label to
 * setTitleBtnSort and its index to sort, then closes the dialog. sort therefore receives the index
 * in list order, from 0 for the first entry to 6 for the last.
 */
package tut.nahodimpodarki.ru.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import tut.nahodimpodarki.ru.GiftListActivity;
import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.adapters.SortCollectionContactsAdapters;
import tut.nahodimpodarki.ru.data.SortCollectionContacts;

public class SortContactsCollectionDialog extends Dialog implements android.view.View.OnClickListener {
	public Activity activity;
	/**
	 * Static and public, so it is rebuilt on every onCreate and shared by all instances and by any
	 * class that reads it.
	 */
	public static List<SortCollectionContacts> sortCollectionContacts;
	private SortCollectionContactsAdapters adapter;
	private ImageButton cancel;
	private ListView lvSortCollectionContacts;
	private final String DELETECOLLECTON = "Удаление из коллекции...";
	private ProgressDialog lDialog;
	private GiftListActivity mGiftListActivity;
	
	public SortContactsCollectionDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		// The cast throws ClassCastException at construction unless the activity is a
		// GiftListActivity.
		mGiftListActivity = (GiftListActivity) activity;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		lDialog = new ProgressDialog(activity);
		lDialog.setCancelable(false);
		lDialog.setMessage(DELETECOLLECTON);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dg_sort_collection_contacts);
		
		// sort receives the tapped index, so reordering or inserting entries changes which index
		// each label sends.
		sortCollectionContacts = new ArrayList<SortCollectionContacts>();
		sortCollectionContacts.add(new SortCollectionContacts("Цена (увеличение)"));
		sortCollectionContacts.add(new SortCollectionContacts("Цена (уменьшение)"));
		sortCollectionContacts.add(new SortCollectionContacts("Расстояние"));
		sortCollectionContacts.add(new SortCollectionContacts("Интернет Магазин"));
		sortCollectionContacts.add(new SortCollectionContacts("Магазин с доставкой"));
		sortCollectionContacts.add(new SortCollectionContacts("Магазин"));
		sortCollectionContacts.add(new SortCollectionContacts("Популярность"));
		lvSortCollectionContacts = (ListView)findViewById(R.id.lvSortCollectionContacts);
		lvSortCollectionContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The title is set from the tapped entry before sorting.
				mGiftListActivity.setTitleBtnSort(sortCollectionContacts.get(position).getTypeSort());
				mGiftListActivity.sort(position);
				// Closing happens only after both calls to the activity return.
				cancel();
			}
		});
		adapter = new SortCollectionContactsAdapters(activity, sortCollectionContacts);
		lvSortCollectionContacts.setAdapter(adapter);
		
		cancel = (ImageButton)findViewById(R.id.btnCancel);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			cancel();
			break;
		default:
			break;
		}
	}
}
