/*
 * Shows gifts as rows of two side by side, with an empty spacer row after each pair. Even
 * positions carry the pair and odd positions hide both halves. Binding the last row calls
 * getNextGifts, which requests the next page using paging state held by the hosting
 * SectionActivity. Response parses that reply into pair and spacer rows and appends them to values
 * on the UI thread. The add-to-collection and consult buttons send their own requests, which also
 * come back through Response, where their progress dialogs are closed. A tap on btnAddColl toggles
 * the four action buttons on the rows either side of it, using the shared fields flag,
 * isDoubleClick, prevPosition, nextPosition and currentPosition.
 */
package tut.nahodimpodarki.ru.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tut.nahodimpodarki.ru.Config;
import tut.nahodimpodarki.ru.GiftListActivity;
import tut.nahodimpodarki.ru.MainActivity;
import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.SearchOptionsActivity;
import tut.nahodimpodarki.ru.SectionActivity;
import tut.nahodimpodarki.ru.WindowsGift;
import tut.nahodimpodarki.ru.api.Gift;
import tut.nahodimpodarki.ru.data.Section;
import tut.nahodimpodarki.ru.functions.ImageLoader;
import tut.nahodimpodarki.ru.http.HTTPConnector;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.http.RequestContainer.RequestType;
import tut.nahodimpodarki.ru.http.ResponseListener;

public class SectionAdapter extends ArrayAdapter<Section> implements
		ResponseListener {

	// Данные активити, которые мы отображаем в ListView.
	private List<Section> values;
	// Activity, в которой находится ListView, нам для создания View.
	private Activity context;

	/**
	 * prevPosition and nextPosition are the rows just before and after currentPosition, the last
	 * row whose btnAddColl was tapped. While flag is true, getView shows the action buttons on
	 * those two rows only.
	 */
	private int prevPosition = 0;
	private int nextPosition = 0;
	private int currentPosition = 0;
	/**
	 * flag says whether the action buttons are shown. isDoubleClick records that a tap is already
	 * active, so a second tap on the same row hides the buttons again.
	 */
	private boolean flag = false;
	private boolean isDoubleClick = false;

	/**
	 * These instances are used only to read contact, sex, age and geo values for requests and
	 * intents. mGiftListActivity also receives the selfQuestion call after a question is created.
	 */
	private SearchOptionsActivity mSearchOptionsActivity;
	private GiftListActivity mGiftListActivity;

	/**
	 * Both dialogs are non-cancelable, so the user cannot close them. Every branch of the matching
	 * part of Response dismisses them, including the exception branches.
	 */
	private ProgressDialog addCollectionDialog, consultDialog;
	private final String ADDCOLLECTION = "Добавление в коллекцию",
			CONSULT = "Создание вопроса";

	private SectionActivity mSectionActivity;

	private List<Integer> question;

	// True from a page request until its reply has been handled, so that binding the last row
	// again meanwhile sends no second request.
	private boolean loading = false;

	// Конструктор нашего не сложного адаптера. В него передаем:
	// имлементацию Context, в котором он находится (это практически всегда
	// Activity), и наши исходные данные.
	public SectionAdapter(Activity context, List<Section> values) {
		super(context, R.layout.li_section, values);

		this.values = values;
		this.context = context;

		mSearchOptionsActivity = new SearchOptionsActivity();
		mGiftListActivity = new GiftListActivity();

		addCollectionDialog = new ProgressDialog(context);
		addCollectionDialog.setCancelable(false);

		consultDialog = new ProgressDialog(context);
		consultDialog.setCancelable(false);
		// The context must be a SectionActivity; any other Activity makes this cast throw
		// ClassCastException while the adapter is being built.
		mSectionActivity = (SectionActivity) context;

		// Holds at most one question id. Response writes the newest id at index 0 and then
		// overwrites it with -1.
		question = new ArrayList<Integer>();

	}

	// В этом методе мы описываем как выглядит одна строка нашего List и это мы

	// получаем следующую строку, помещая в нее данные
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Это просто оптимизация: используем имеющийся convertView, если он есть.

		View rowView = convertView;

		// The holder is stored in the row's tag, so findViewById runs only when a row is first
		// inflated, not on each rebind.
		ViewHolder holder;

		if (rowView == null) {

			rowView = context.getLayoutInflater().inflate(R.layout.li_section,
					null, true);

			holder = new ViewHolder();

			holder.btnSection = (Button) rowView.findViewById(R.id.btnSection);
			holder.btnSection2 = (Button) rowView
					.findViewById(R.id.btnSection2);

			holder.ivUrl = (ImageView) rowView.findViewById(R.id.ivUrl);
			holder.ivUrl2 = (ImageView) rowView.findViewById(R.id.ivUrl2);
			holder.ivInCollection = (ImageView) rowView
					.findViewById(R.id.ivInCollection);
			holder.ivInCollection2 = (ImageView) rowView
					.findViewById(R.id.ivInCollection2);
			holder.ivStoreWithout = (ImageView) rowView
					.findViewById(R.id.ivStoreWithout);
			holder.ivStoreWithout2 = (ImageView) rowView
					.findViewById(R.id.ivStoreWithout2);
			holder.ivStoreWith = (ImageView) rowView
					.findViewById(R.id.ivStoreWith);
			holder.ivStoreWith2 = (ImageView) rowView
					.findViewById(R.id.ivStoreWith2);
			holder.ivInternetStore = (ImageView) rowView
					.findViewById(R.id.ivInternetStore);
			holder.ivInternetStore2 = (ImageView) rowView
					.findViewById(R.id.ivInternetStore2);

			holder.rl = (RelativeLayout) rowView.findViewById(R.id.rl);
			holder.rl2 = (RelativeLayout) rowView.findViewById(R.id.rl2);

			holder.btnAddColl = (ImageButton) rowView
					.findViewById(R.id.btnAddColl);

			holder.btnAddCollection = (Button) rowView
					.findViewById(R.id.btnAddCollection);
			holder.btnAddCollection2 = (Button) rowView
					.findViewById(R.id.btnAddCollection2);

			holder.btnConsult = (Button) rowView.findViewById(R.id.btnConsult);
			holder.btnConsult2 = (Button) rowView
					.findViewById(R.id.btnConsult2);

			holder.tvPrice = (TextView) rowView.findViewById(R.id.tvPrice);
			holder.tvPrice2 = (TextView) rowView.findViewById(R.id.tvPrice2);

			holder.tvDistance = (TextView) rowView
					.findViewById(R.id.tvDistance);
			holder.tvDistance2 = (TextView) rowView
					.findViewById(R.id.tvDistance2);

			rowView.setTag(holder);

		} else {

			holder = (ViewHolder) rowView.getTag();

		}
		
		
		// getItem reads from the same values list that was passed to super, so it includes rows
		// appended later by Response.
		final Section section = getItem(position);
		
		// A recycled row keeps the previous gift's icons, so all store icons are cleared here
		// before the provider loops below turn on only the listed ones.
		holder.ivStoreWithout.setVisibility(View.GONE);
		holder.ivStoreWithout2.setVisibility(View.GONE);
		holder.ivStoreWith.setVisibility(View.GONE);
		holder.ivStoreWith2.setVisibility(View.GONE);
		holder.ivInternetStore.setVisibility(View.GONE);
		holder.ivInternetStore2.setVisibility(View.GONE);

		// Чётные строки содержат пару подарков, нечётные - пустые разделители.
		if (position % 2 == 0) {
			holder.rl.setVisibility(View.VISIBLE);
			// A right-hand nid of -1 marks an empty half. INVISIBLE, unlike GONE, keeps its space,
			// so the left gift stays in the same place.
			holder.rl2.setVisibility(section.getNid_items2() == -1 ? View.INVISIBLE : View.VISIBLE);
			
			holder.btnAddColl.setVisibility(View.GONE);

			holder.btnSection.setText(section.getName_items());
			holder.btnSection2.setText(section.getName_items2());

			// The placeholder is set first so a recycled row does not show the previous gift's
			// picture while the new one loads.
			holder.ivUrl.setImageResource(R.drawable.pre_dowload_pic);
			holder.ivUrl2.setImageResource(R.drawable.pre_dowload_pic);

			ImageLoader.getInstance(context).DisplayImage(section.getImage(),
					R.drawable.pre_dowload_pic, holder.ivUrl);
			ImageLoader.getInstance(context).DisplayImage(section.getImage2(),
					R.drawable.pre_dowload_pic, holder.ivUrl2);

		} else if (position % 2 != 0) {
			holder.btnAddColl.setVisibility(View.GONE);

			holder.rl.setVisibility(View.GONE);
			holder.rl2.setVisibility(View.GONE);
		}

		// Any nonzero value shows the badge. This includes the -1 used in spacer rows.
		if (section.getIn_collection() == 0) {

			holder.ivInCollection.setVisibility(View.GONE);

		} else {

			holder.ivInCollection.setVisibility(View.VISIBLE);

		}
		
		if (section.getIn_collection2() == 0) {

			holder.ivInCollection2.setVisibility(View.GONE);

		} else {

			holder.ivInCollection2.setVisibility(View.VISIBLE);
			
		}
		
		holder.tvDistance.setText(section.getDistance()+" км");
		holder.tvDistance2.setText(section.getDistance2()+" км");
		
		int provider[] = section.getProvider();
		int provider2[] = section.getProvider2();
		// Provider codes 0, 1 and 2 each switch on one icon, other codes are ignored, and a
		// repeated code just sets the same icon again.
		for (int i = 0; i < provider.length; i++) {
			try {
				
				switch (provider[i]) {
				case 0:
					holder.ivStoreWithout.setVisibility(View.VISIBLE);
					break;
				case 1:
					holder.ivStoreWith.setVisibility(View.VISIBLE);
					break;
				case 2:
					holder.ivInternetStore.setVisibility(View.VISIBLE);
					break;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < provider2.length; i++) {
			try {
				
				switch (provider2[i]) {
				case 0:
					holder.ivStoreWithout2.setVisibility(View.VISIBLE);
					break;
				case 1:
					holder.ivStoreWith2.setVisibility(View.VISIBLE);
					break;
				case 2:
					holder.ivInternetStore2.setVisibility(View.VISIBLE);
					break;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		holder.tvPrice.setText(section.getPrice() + " " + section.getCurrency());
		holder.tvPrice2.setText(section.getPrice2() + " " + section.getCurrency2());
		
		// The action buttons start hidden on every bind and are shown only on the two neighbour
		// rows below. For example, after a tap on row 4, prevPosition is 3 and nextPosition is 5,
		// and only rows 3 and 5 show them.
		holder.btnAddCollection.setVisibility(View.GONE);
		holder.btnAddCollection2.setVisibility(View.GONE);
		holder.btnConsult.setVisibility(View.GONE);
		holder.btnConsult2.setVisibility(View.GONE);

		if (flag == true) {
			if (position == prevPosition) {
				
				Log.d(MainActivity.TAG, "Posistion = " + position);
				
				holder.btnAddCollection.setVisibility(View.VISIBLE);
				holder.btnAddCollection2.setVisibility(View.VISIBLE);
				holder.btnConsult.setVisibility(View.VISIBLE);
				holder.btnConsult2.setVisibility(View.VISIBLE);
			}
			if (position == nextPosition) {
				Log.d(MainActivity.TAG, "Posistion = " + position);
				holder.btnAddCollection.setVisibility(View.VISIBLE);
				holder.btnAddCollection2.setVisibility(View.VISIBLE);
				holder.btnConsult.setVisibility(View.VISIBLE);
				holder.btnConsult2.setVisibility(View.VISIBLE);
			}
		}
		
		// Дошли до конца списка - подгружаем следующую порцию.
		if(position==(getCount()-1)){
			getNextGifts();
		}
			

		// A new listener is attached on each bind, so it captures this bind's position and
		// section.
		holder.btnAddColl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// There are three cases. A first tap shows the buttons around this row. A tap on a
				// different row moves them to that row's neighbours. A second tap on the same row
				// hides them and resets the toggle.
				if(isDoubleClick==false){
					flag = true;
					prevPosition = position - 1;
					nextPosition = position + 1;
					currentPosition = position;
					notifyDataSetChanged();
					isDoubleClick = true;
				} else {
					if(currentPosition!=position){
						prevPosition = position - 1;
						nextPosition = position + 1;
						currentPosition = position;
						notifyDataSetChanged();
						flag = true;
					} else {
						flag = false;
						isDoubleClick=false;	
						notifyDataSetChanged();
						
					}
				}

			}
		});

		holder.btnAddCollection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showDialogAddCollection();

				// The nid comes from the left gift of this row. Contact, sex and age come from the
				// SearchOptionsActivity instance.
				int nid = section.getNid_items();
				int contacts_id = mSearchOptionsActivity.getIdContacts();
				int sex = mSearchOptionsActivity.getIdSex();
				int age = mSearchOptionsActivity.getIdAge();

				addCollection(nid, contacts_id, sex, age);

			}
		});

		holder.btnAddCollection2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showDialogAddCollection();

				int nid = section.getNid_items2();
				int contacts_id = mSearchOptionsActivity.getIdContacts();
				int sex = mSearchOptionsActivity.getIdSex();
				int age = mSearchOptionsActivity.getIdAge();

				addCollection(nid, contacts_id, sex, age);

			}
		});

		holder.btnConsult.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showDialogConsult();
				int sex = mSearchOptionsActivity.getIdSex();
				int age = mSearchOptionsActivity.getIdAge();
				int nid = section.getNid_items();
				// get_id() must return a decimal integer string. Otherwise parseInt throws
				// NumberFormatException out of onClick, after the dialog has already been shown.
				int contacts_id = Integer.parseInt(SearchOptionsActivity
						.get_id());
				AskQuestion(contacts_id, nid);
			}
		});

		holder.btnConsult2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showDialogConsult();
				int sex = mSearchOptionsActivity.getIdSex();
				int age = mSearchOptionsActivity.getIdAge();
				int nid = section.getNid_items2();
				int contacts_id = Integer.parseInt(SearchOptionsActivity
						.get_id());
				AskQuestion(contacts_id, nid);
			}
		});

		holder.ivUrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the gift detail screen for the left gift. Its category and nid come from
				// the section, and the contact and geo values come from SearchOptionsActivity.
				Intent i = new Intent(context, WindowsGift.class);
				i.putExtra("contacts_id",
						mSearchOptionsActivity.getIdContacts());
				i.putExtra("category", section.getName_section());
				i.putExtra("geo", mSearchOptionsActivity.getGeo());
				i.putExtra("nid", section.getNid_items());
				context.startActivity(i);

			}
		});

		holder.ivUrl2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(context, WindowsGift.class);
				i.putExtra("contacts_id",
						mSearchOptionsActivity.getIdContacts());
				i.putExtra("category", section.getName_section2());
				i.putExtra("geo", mSearchOptionsActivity.getGeo());
				i.putExtra("nid", section.getNid_items2());
				context.startActivity(i);

			}
		});

		return rowView;
	}

	/**
	 * The reply comes back to Response tagged as RequestType.addCollection, which then closes
	 * addCollectionDialog.
	 */
	private void addCollection(int nid, int contacts_id, int sex, int age) {

		RequestContainer rc = RequestContainer.getAddCollectionRequest(
				Config.getConfig(context).getToken(), nid, contacts_id, sex,
				age);
		rc.setResponseListener(this);
		HTTPConnector.getInstance().SendRequest(rc);

	}

	private void AskQuestion(int id_contacts, int nid) {

		// The argument order here is contacts id, nid, then token, unlike addCollection where the
		// token comes first.
		RequestContainer rc = RequestContainer.getAskQuestionRequest(
				id_contacts, nid, Config.getConfig(context).getToken());
		rc.setResponseListener(this);
		HTTPConnector.getInstance().SendRequest(rc);

	}

	/**
	 * Called whenever the last row is bound, so it can fire more than once per page. A request is
	 * sent only while end is 0 and no earlier request is waiting for its reply.
	 */
	private void getNextGifts() {
	
		// All paging state lives in SectionActivity. Response stores the sess_id and end from each
		// page reply there, so each new request sends the session id returned by the previous
		// page.
		int tid = mSectionActivity.getTid();
		int geo = mSectionActivity.getGeo();
		int contacts_id = mSectionActivity.getContacts_id();
		int sess_id = mSectionActivity.getSess_id();
		int end = mSectionActivity.getEnd();
		Log.d(MainActivity.TAG,"end ==="+end);
			if(end==0 && !loading){
			loading = true;
			RequestContainer rc = RequestContainer.getSectionAllRequest(tid, geo, contacts_id, "", sess_id, Config.getConfig(context).getToken());
			rc.setResponseListener(this);
			HTTPConnector.getInstance().SendRequest(rc);	
		}
		
	}

	/**
	 * The message is set on the calling thread, and only show() is posted to the UI thread.
	 */
	private void showDialogAddCollection() {

		addCollectionDialog.setMessage(ADDCOLLECTION);

		context.runOnUiThread(new Runnable() {
			public void run() {
				addCollectionDialog.show();
			}
		});

	}

	private void showDialogConsult() {

		consultDialog.setMessage(CONSULT);

		context.runOnUiThread(new Runnable() {
			public void run() {
				consultDialog.show();
			}
		});

	}

	/**
	 * Handles the replies to all three request kinds sent from this adapter. UI work is posted
	 * through runOnUiThread. A missing or malformed reply still closes its dialog.
	 */
	@Override
	public void Response(RequestContainer rc) {

		// Any key missing from the reply makes the JSON getter throw, which skips the UI work and
		// goes to the catch block, where the dialog is still dismissed.
		if (rc.getType() == RequestType.addCollection) {
			String response = rc.getResponse();
			try {
				JSONObject obj = new JSONObject(response);

				if (obj.getString("status").equals("ok")) {
					final int nid = obj.getInt("nid");
					final String name = obj.getString("name");
					final int price = obj.getInt("price");
					final String currency = obj.getString("currency");
					final String image = obj.getString("image");

					JSONObject section = obj.getJSONObject("section");

					final String sec = section.getString("name");
					final int tid = section.getInt("tid");

					final int positiv = obj.getInt("+");
					final int negativ = obj.getInt("-");
					final double distance = obj.getDouble("distance");

					JSONArray providerType = obj.getJSONArray("provider_type");

					final List<Integer> provider = new ArrayList<Integer>();

					for (int j = 0; j < providerType.length(); j++) {

						provider.add(providerType.getInt(j));

					}

					context.runOnUiThread(new Runnable() {
						public void run() {

							// The gift is added and the toast shown only when the hosting activity
							// is a GiftListActivity. Otherwise an "ok" reply just closes the
							// dialog.
							if (context instanceof GiftListActivity) {

								((GiftListActivity) context)
										.addItemToCollectionAdapter(new Gift(
												nid,
												name,
												price,
												currency,
												new tut.nahodimpodarki.ru.api.Section(
														sec, tid), image, null,
												(float) distance, provider));

								Toast.makeText(
										context,
										context.getResources().getString(
												R.string.addCollection),
										Toast.LENGTH_SHORT).show();

							}

						}
					});

					addCollectionDialog.dismiss();
				} else if (obj.getString("status").equals("already_in_collection")) {

					context.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									context,
									context.getResources().getString(
											R.string.already_in_collection),
									Toast.LENGTH_SHORT).show();

						}
					});

					addCollectionDialog.dismiss();

				} else {
					// Any status other than "ok" or "already_in_collection" closes the dialog
					// without any message to the user.
					addCollectionDialog.dismiss();
				}

			} catch (Exception e) {
				addCollectionDialog.dismiss();
				e.printStackTrace();
			}

		} else if (rc.getType() == RequestType.AskQuestion) {
			String response = rc.getResponse();
			try {
				JSONObject obj = new JSONObject(response);

				if (obj.getString("status").equals("ok")) {
					final int id = obj.getInt("question_id");
					final int nid_ = obj.getInt("nid");
					final String image = obj.getString("image");
					final String sex_ = obj.getString("sex");
					final String age_ = obj.getString("age");
					final String prozv = obj.getString("prozv");
					final String prof = obj.getString("prof");
					final String povod = obj.getString("povod");
					final int pozitive = obj.getInt("+");
					final int negative = obj.getInt("-");
					final int question_id = obj.getInt("question_id");

					// question is created in the constructor, so it is never null here. The first
					// reply adds an entry, and later replies overwrite index 0. For example, a
					// reply with question_id 17 stores 17, and the line further down then replaces
					// it with -1.
					if (question != null && question.size() > 0) {
						question.set(0, question_id);
					} else {
						question.add(question_id);
					}

					context.runOnUiThread(new Runnable() {
						public void run() {
							// This call goes to the separately created mGiftListActivity instance,
							// not to context.
							mGiftListActivity.selfQuestion(id, nid_, image,
									sex_, age_, prozv, prof, povod, pozitive,
									negative);

						}
					});

					if (question != null && question.size() > 0) {
						question.set(0, -1);
					}

					consultDialog.dismiss();

				} else {
					consultDialog.dismiss();
				}

			} catch (Exception e) {
				consultDialog.dismiss();
				e.printStackTrace();
			}
		} else if (rc.getType()==RequestType.getSectionAll){
			String response = rc.getResponse();
			// The page's rows, put into values on the UI thread, where the list reads it.
			final List<Section> rows = new ArrayList<Section>();
			
			try {
				JSONObject obj = new JSONObject(response);
				// When the status is not "ok", no rows are added and sess_id and end are left
				// unchanged. The finally block still clears loading, so the next bind of the last
				// row retries.
				if (obj.getString("status").equals("ok")) {
					JSONArray items = obj.getJSONArray("items");
					
					// Подарки читаются парами: оба попадают в одну строку,
					// за которой добавляется пустая строка-разделитель.
					// A page that ends on a single gift leaves the right half empty.
					for (int i = 0; i < items.length(); i++) {
						// The loop's own i++ and the i = i + 1 below together advance two items
						// per pass. For example, 5 items give (0,1), a spacer, (2,3), a spacer,
						// (4, empty), and a spacer, which is 6 rows in total.
						JSONObject o = items.getJSONObject(i);
						
						int nid_items = o.getInt("nid");
						String name_items = o.getString("name");
						int price = o.getInt("price");
						String currency = o.getString("currency");

						JSONObject section = o.getJSONObject("section");
						
						String name_section = section.getString("name");
						int tid_section = section.getInt("tid");

						String image = o.getString("image");
						int in_collection = o.getInt("in_collection");
						
						JSONArray question = o.getJSONArray("question");
						
						int quest[] = new int[question.length()];
						
						for (int j = 0; j < question.length(); j++) {
							quest[j] = question.getInt(j);
						}

						int positive = o.getInt("+");
						int negative = o.getInt("-");

						JSONArray providerType = o
								.getJSONArray("provider_type");

						int[] provider = new int[providerType.length()];

						for (int j = 0; j < providerType.length(); j++) {

							provider[j] = providerType.getInt(j);

						}

						// org.json's getInt truncates a fractional number, so a distance of 2.7 is
						// stored as 2. The addCollection branch reads distance as a double
						// instead.
						int distance = o.getInt("distance");
						
						
						
						i=i+1;
						
						// When the page has an odd count, SectionActivity.EMPTY_ITEM is parsed for
						// the right half. It must supply every key read below, or the
						// JSONException drops the whole page.
						o = i < items.length() ? items.getJSONObject(i) : new JSONObject(SectionActivity.EMPTY_ITEM);
						
						
						int nid_items2 = o.getInt("nid");
						String name_items2 = o.getString("name");
						int price2 = o.getInt("price");
						String currency2 = o.getString("currency");

						section = o.getJSONObject("section");
						
						String name_section2 = section.getString("name");
						int tid_section2 = section.getInt("tid");

						String image2 = o.getString("image");
						int in_collection2 = o.getInt("in_collection");
						
						question = o.getJSONArray("question");
						
						int quest2[] = new int[question.length()];
						
						for (int j = 0; j < question.length(); j++) {
							quest2[j] = question.getInt(j);
						}

						int positive2 = o.getInt("+");
						int negative2 = o.getInt("-");

						providerType = o
								.getJSONArray("provider_type");

						int[] provider2 = new int[providerType.length()];

						for (int j = 0; j < providerType.length(); j++) {

							provider2[j] = providerType.getInt(j);

						}

						int distance2 = o.getInt("distance");

						rows.add(new Section(nid_items, name_items, price,
								currency, name_section, tid_section, image,
								in_collection, positive, negative, provider,
								distance,
								nid_items2, name_items2, price2, 
								currency2, name_section2, tid_section2, image2,
								in_collection2, positive2, negative2, provider2,
								distance2
								));
						
						
						// The spacer row has every field set to -1 or empty, and empty provider
						// arrays, so the provider loops in getView do nothing for it. Adding rows
						// in pairs keeps gift rows on even positions, as long as values already
						// held an even number of rows.
						rows.add(new Section(-1, "", -1, "", "", -1, "", -1, -1, -1, new int[]{}, -1, 
								-1, "", -1, "", "", -1, "", -1, -1, -1, new int[]{}, -1));
						
					}
					
					// sess_id and end are stored before the rows reach the list. A nonzero end
					// makes later getNextGifts calls skip sending a request.
					mSectionActivity.setSess_id(obj.getInt("sess_id"));
					mSectionActivity.setEnd(obj.getInt("end"));
					
					
					// The adapter reads the same values list that was passed to super, so the rows
					// appended here take effect once this runs.
					context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// values is only changed on the UI thread, together with
							// notifyDataSetChanged, so the list never sees a size that differs
							// from its last notification.
							values.addAll(rows);
							notifyDataSetChanged();
							
						}
					});

					
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// After the page's rows, whatever the reply, the last row may ask again.
				context.runOnUiThread(new Runnable() {
					public void run() {
						// loading is cleared by a post made after the rows were posted, so the UI
						// thread runs the append before the reset. A rebind of the last row in
						// between sees loading still true and sends nothing.
						loading = false;
					}
				});
			}
		}

	}

	/**
	 * Downloads the image at url off the UI thread and puts it into userpic in onPostExecute. On
	 * an IOException, or when the stream cannot be decoded, the bitmap is null, and null is what
	 * gets passed to setImageBitmap.
	 */
	public class GetImage extends AsyncTask<Object, Void, Bitmap> {

		ImageView userpic;
		String url;

		public GetImage(ImageView userpic, String url) {
			this.userpic = userpic;
			this.url = url;
		}

		protected Bitmap doInBackground(Object... args) {

			return download_Image(url);
		}

		protected void onPostExecute(Bitmap pic) {
			userpic.setImageBitmap(pic);

		}

		private Bitmap download_Image(String url) {
			Bitmap bm = null;
			try {
				URL aURL = new URL(url);
				URLConnection conn = aURL.openConnection();
				conn.connect();
				// The buffered stream is read fully by decodeStream before either stream is
				// closed.
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				bm = BitmapFactory.decodeStream(bis);
				bis.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bm;
		}

	}

	/**
	 * Caches one row's views. Fields ending in 2 belong to the right-hand gift and the rest to the
	 * left-hand one, except btnAddColl, which exists once per row.
	 */
	public class ViewHolder {

		public Button btnSection, btnSection2, btnAddCollection, btnConsult,
				btnAddCollection2, btnConsult2;

		public ImageView ivUrl, ivInCollection, ivStoreWithout, ivStoreWith,
				ivInternetStore, ivUrl2, ivInCollection2, ivStoreWithout2,
				ivStoreWith2, ivInternetStore2;

		public TextView tvPrice, tvPrice2;
		
		public TextView tvDistance, tvDistance2;

		public RelativeLayout rl, rl2;

		public ImageButton btnAddColl;

	}

}
