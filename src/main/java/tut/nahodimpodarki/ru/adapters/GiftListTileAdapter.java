/*
 * Shows gift search results as list rows, loads further result pages from the server, and runs the
 * per-gift actions (add to collection, ask a question, open the gift, open its section). Rows
 * alternate by position: even rows show two gifts side by side, and odd rows are placeholder rows
 * that only carry the action buttons. Binding the last row calls getNextGifts, which sends a
 * Search request. Response parses the reply into pairs of rows and appends them to values on the
 * UI thread. The click handlers keep shared state (flag, isDoubleClick and the three positions)
 * that decides which button rows show their buttons on the next bind.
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
import android.view.LayoutInflater;
import android.view.View;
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
import tut.nahodimpodarki.ru.api.ApiClient;
import tut.nahodimpodarki.ru.api.collections.AddInCollectionResponse;
import tut.nahodimpodarki.ru.api.questions.AddQuestionResponse;
import tut.nahodimpodarki.ru.data.GiftTile;
import tut.nahodimpodarki.ru.functions.ImageLoader;
import tut.nahodimpodarki.ru.http.HTTPConnector;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.http.ResponseListener;

public class GiftListTileAdapter extends ArrayAdapter<GiftTile>
		implements ResponseListener {
	private Activity context;
	private List<GiftTile> values;
	private SearchOptionsActivity mSearchOptionsActivity;
	private GiftListActivity mGiftListActivity;
	private ProgressDialog addCollectionDialog;
	private ProgressDialog consultDialog;
	private List<Integer> question;
	private final String ADDCOLLECTION;
	private final String ADDQUESTION;

	// флаг проверки повторного клика на "добавить в коллекцию"
	private boolean flag = false;
	// флаг проверки двойного клика на "добавить в коллекцию"
	private boolean isDoubleClick = false;
	/**
	 * The two odd rows around the tapped gift row, which show their action buttons while flag is
	 * true; currentPosition is the tapped row itself and is used to tell a repeat tap from a tap
	 * on another row.
	 */
	private int prevPosition = 0;
	private int nextPosition = 0;
	private int currentPosition = 0;
	// True from a page request until its reply has been handled, so that binding the last row
	// again meanwhile sends no second request.
	private boolean loading = false;

	public GiftListTileAdapter(Activity context, List<GiftTile> values) {
		super(context, R.layout.li_gift_tile, values);
		ADDCOLLECTION = "Добавление в коллекцию";
		ADDQUESTION = "Создание вопроса";
		// values is the same list handed to the ArrayAdapter constructor, so appending to it later
		// grows getCount and feeds getItem without building a new adapter.
		this.values = values;
		this.context = context;

		mSearchOptionsActivity = new SearchOptionsActivity();
		mGiftListActivity = new GiftListActivity();

		addCollectionDialog = new ProgressDialog(context);
		addCollectionDialog.setCancelable(false);

		consultDialog = new ProgressDialog(context);
		consultDialog.setCancelable(false);

		question = new ArrayList<Integer>();
	}

	/**
	 * Views of one inflated row, found once and kept in the row's tag so a recycled row skips the
	 * findViewById calls; fields ending in 2 belong to the right-hand gift.
	 */
	public class ViewHolder {
		public Button btnSection;
		public Button btnSection2;
		public ImageView ivStoreWithout;
		public ImageView ivStoreWithout2;
		public ImageView ivStoreWith;
		public ImageView ivStoreWith2;
		public ImageView ivInternetStore;
		public ImageView ivInternetStore2;
		public ImageButton btnAddColl;
		public Button btnAddCollection;
		public Button btnAddCollection2;
		public TextView tvPrice;
		public TextView tvPrice2;
		public ImageView ivUrl;
		public ImageView ivUrl2;
		public TextView tvDistance;
		public TextView tvDistance2;
		public ImageView ivInCollection;
		public ImageView ivInCollection2;
		public Button btnConsult;
		public Button btnConsult2;
		public RelativeLayout rl;
		public RelativeLayout rl2;
		public View questionsAndButton;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		final ViewHolder holder;
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			// A null parent means the layout's own root layout params are not applied from the
			// list at inflate time.
			rowView = inflater.inflate(R.layout.li_gift_tile, null, true);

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

			holder.tvDistance = (TextView) rowView.findViewById(R.id.tvDistance);
			holder.tvDistance2 = (TextView) rowView
					.findViewById(R.id.tvDistance2);

			holder.questionsAndButton = rowView
					.findViewById(R.id.questionsAndButton);

			rowView.setTag(holder);
		} else {
			// A recycled row still shows whatever the previous item set, so every visibility below
			// is reset or set explicitly on each bind.
			holder = (ViewHolder) rowView.getTag();
		}

		final GiftTile giftTile = getItem(position);

		// All three store icons start hidden, and only the provider codes found in the tile switch
		// them back on.
		holder.ivStoreWithout.setVisibility(View.GONE);
		holder.ivStoreWithout2.setVisibility(View.GONE);

		holder.ivStoreWith.setVisibility(View.GONE);
		holder.ivStoreWith2.setVisibility(View.GONE);

		holder.ivInternetStore.setVisibility(View.GONE);
		holder.ivInternetStore2.setVisibility(View.GONE);

		// Even rows show the gift pair and hide the button strip; odd rows show only the button
		// strip, matching the way Response appends a gift row and then a placeholder row.
		if (position % 2 == 0) {
			holder.rl.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the right-hand slot's space, so a lone left gift
			// keeps its width when its pair has no second item (nid2 of -1).
			holder.rl2.setVisibility(giftTile.getNid2() == -1 ? View.INVISIBLE : View.VISIBLE);
			holder.questionsAndButton.setVisibility(View.GONE);

			holder.btnSection.setText(giftTile.getSection());
			holder.btnSection2.setText(giftTile.getSection2());

			// The placeholder is set first so a recycled row never flashes the previous gift's
			// picture while ImageLoader fetches the new one.
			holder.ivUrl.setImageResource(R.drawable.pre_dowload_pic);
			holder.ivUrl2.setImageResource(R.drawable.pre_dowload_pic);

			ImageLoader.getInstance(context).DisplayImage(giftTile.getUrl(),
					R.drawable.pre_dowload_pic, holder.ivUrl);
			ImageLoader.getInstance(context).DisplayImage(giftTile.getUrl2(),
					R.drawable.pre_dowload_pic, holder.ivUrl2);
		} else if (position % 2 != 0) {
			holder.questionsAndButton.setVisibility(View.VISIBLE);
			holder.rl.setVisibility(View.GONE);
			holder.rl2.setVisibility(View.GONE);
		}

		// Any value other than 0 shows the marker, including the -1 carried by placeholder rows.
		if (giftTile.getIn_collection() == 0) {
			holder.ivInCollection.setVisibility(View.GONE);
		} else {
			holder.ivInCollection.setVisibility(View.VISIBLE);
		}

		if (giftTile.getIn_collection2() == 0) {
			holder.ivInCollection2.setVisibility(View.GONE);
		} else {
			holder.ivInCollection2.setVisibility(View.VISIBLE);
		}

		holder.tvDistance.setText(giftTile.getDistance() + " км");
		holder.tvDistance2.setText(giftTile.getDistance2() + " км");

		int[] provider = giftTile.getProvider();
		int[] provider2 = giftTile.getProvider2();

		// Codes 0, 1 and 2 each switch on one icon, and other codes leave all icons hidden; for
		// example, a provider array of {0, 2} shows the first and third icons.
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

		// Both prices use the one currency stored in the tile, because Response reads the currency
		// only from the left-hand item.
		holder.tvPrice.setText(giftTile.getPrice() + " "
				+ giftTile.getCurrency());
		holder.tvPrice2.setText(giftTile.getPrice2() + " "
				+ giftTile.getCurrency());

		// Buttons are hidden on every bind and reshown only for prevPosition and nextPosition, so
		// a recycled row never keeps buttons from an earlier selection.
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

		// подгрузка следующей страницы при показе последней строки
		if (position == getCount() - 1) {
			// Binding the last row asks for another page; with 6 rows, binding position 5 calls
			// getNextGifts, which itself refuses while a request is pending or end is non-zero.
			getNextGifts();
		}

		// A new listener is set on every bind so it captures this bind's position, not the
		// position the recycled view had before.
		holder.btnAddColl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isDoubleClick == false) {
					flag = true;
					// Tapping the gift row at position 4 sets prevPosition 3 and nextPosition 5,
					// and the refresh shows the buttons on those two odd rows. A second tap on row
					// 4 clears flag and hides them, and a tap on row 6 moves them to rows 5 and 7.
					prevPosition = position - 1;
					nextPosition = position + 1;
					currentPosition = position;
					notifyDataSetChanged();
					isDoubleClick = true;
				} else {
					if (currentPosition != position) {
						prevPosition = position - 1;
						nextPosition = position + 1;
						currentPosition = position;
						notifyDataSetChanged();
						flag = true;
					} else {
						flag = false;
						isDoubleClick = false;
						notifyDataSetChanged();
					}
				}
			}
		});

		// One listener serves all paired controls and tells them apart by view id, picking the
		// left or right gift's data from the same giftTile.
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int id = view.getId();
				switch (id) {
				case R.id.btnAddCollection:
				case R.id.btnAddCollection2:
					int id_contacts = 0, nid, id_sex, id_age;
					// The ...2 button acts on the right-hand gift, so nid comes from getNid2 for
					// it and from getNid for the left button.
					nid = id == R.id.btnAddCollection ? giftTile.getNid()
							: giftTile.getNid2();
					id_contacts = mSearchOptionsActivity.getIdContacts();
					id_sex = mSearchOptionsActivity.getIdSex();
					id_age = mSearchOptionsActivity.getIdAge();

					addCollection(nid, id_contacts, id_sex, id_age);
					// Clears the selection state, so the next tap on any gift row starts again as
					// a first tap.
					flag = false;
					isDoubleClick = false;
					break;
				case R.id.btnConsult:
				case R.id.btnConsult2:

					nid = id == R.id.btnConsult ? giftTile.getNid() : giftTile
							.getNid2();
					id_contacts = mSearchOptionsActivity.getIdContacts();

					id_sex = mSearchOptionsActivity.getIdSex();
					id_age = mSearchOptionsActivity.getIdAge();

					addNewQuestion(nid, id_contacts, id_sex, id_age);

					break;
				case R.id.ivUrl:
				case R.id.ivUrl2:

					// The gift screen receives the contact id, the gift's section name, geo and
					// the gift's nid for whichever half was tapped.
					Intent mIntent = new Intent(context, WindowsGift.class);

					mIntent.putExtra("contacts_id",
							mSearchOptionsActivity.getIdContacts());
					mIntent.putExtra("category",
							id == R.id.ivUrl ? giftTile.getSection() : giftTile
									.getSection2());
					mIntent.putExtra("geo", mSearchOptionsActivity.getGeo());
					mIntent.putExtra("nid", id == R.id.ivUrl ? giftTile.getNid()
							: giftTile.getNid2());
					context.startActivity(mIntent);
					break;
				case R.id.btnSection:
				case R.id.btnSection2:
					Intent intent = new Intent(context, SectionActivity.class);

					intent.putExtra(
							"tid",
							id == R.id.btnSection ? giftTile.getTid()
									: giftTile.getTid2());
					intent.putExtra(
							"section_name",
							id == R.id.btnSection ? giftTile.getSection()
									: giftTile.getSection2());
					intent.putExtra("contacts_id",
							mSearchOptionsActivity.getIdContacts());
					intent.putExtra("geo", mSearchOptionsActivity.getGeo());
					context.startActivity(intent);
					break;

				default:
					break;
				}
			}
		};
		// The listeners are reattached each bind for the same reason as btnAddColl: the closure
		// must hold this bind's giftTile.
		holder.btnAddCollection.setOnClickListener(clickListener);
		holder.btnAddCollection2.setOnClickListener(clickListener);
		holder.btnConsult.setOnClickListener(clickListener);
		holder.btnConsult2.setOnClickListener(clickListener);
		holder.ivUrl.setOnClickListener(clickListener);
		holder.ivUrl2.setOnClickListener(clickListener);
		holder.btnSection.setOnClickListener(clickListener);
		holder.btnSection2.setOnClickListener(clickListener);
		return rowView;
	}

	/**
	 * Shows a blocking progress dialog that closes in both callbacks; the cast on an ok reply
	 * requires the adapter's context to be a GiftListActivity, otherwise it throws
	 * ClassCastException.
	 */
	private void addNewQuestion(int nid, int contact_id, int sexId, int ageId) {
		final ProgressDialog pd = ProgressDialog.show(context, "",
				"Добавление вопроса", true, false);

		ApiClient api = new ApiClient(context);
		api.addQuestion(nid, contact_id, sexId, ageId,
				new ApiClient.ApiCallback<AddQuestionResponse>() {

					@Override
					public void response(AddQuestionResponse response) {
						pd.dismiss();
						if ("ok".equals(response.getStatus())) {
							((GiftListActivity) context).addItemToQuestionAdapter(response.getQuestion());
						} else {
							// A non-ok reply shows the server's message, while a failed call only
							// closes the dialog.
							Toast.makeText(context,
									"response status: " + response.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void error() {
						pd.dismiss();
					}
				});
	}

	/**
	 * Shows a non-cancelable dialog that is dismissed in both callbacks. On an ok reply, the
	 * returned gift is passed to the activity.
	 */
	private void addCollection(int nid, int contact_id, int sexId, int ageId) {
		final ProgressDialog pd = ProgressDialog.show(context, "",
				"Добавление в коллекцию", true, false);
		ApiClient api = new ApiClient(context);
		api.addToCollection(nid, contact_id, sexId, ageId,
				new ApiClient.ApiCallback<AddInCollectionResponse>() {

					@Override
					public void response(AddInCollectionResponse response) {
						pd.dismiss();
						// Any status other than ok only closes the dialog, with no message; only a
						// failed call shows the Error toast.
						if ("ok".equals(response.getStatus()))
							((GiftListActivity) context)
									.addItemToCollectionAdapter(response.getGift());
					}

					@Override
					public void error() {
						pd.dismiss();
						Toast.makeText(context, "Error", Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	/**
	 * The reply returns to Response through this adapter as listener and is handled by its
	 * AskQuestion branch.
	 */
	private void AskQuestion(int id_contacts, int nid) {
		RequestContainer rc = RequestContainer.getAskQuestionRequest(
				id_contacts, nid, Config.getConfig(context).getToken());
		rc.setResponseListener(this);
		HTTPConnector.getInstance().SendRequest(rc);
	}

	private void getNextGifts() {
		int id_age = mSearchOptionsActivity.getIdAge();
		int id_sex = mSearchOptionsActivity.getIdSex();
		int min_price = mSearchOptionsActivity.getMinValuePrice();
		int max_price = mSearchOptionsActivity.getMaxValuePrice();
		int geo = mSearchOptionsActivity.getGeo();
		// The search request takes lists, so the single selected ids are wrapped in one-element
		// arrays.
		int[] thermaes = new int[] { mSearchOptionsActivity.getIdThermaes() }; // индексы
		// значений
		// в
		// массиве
		int[] events = new int[] { mSearchOptionsActivity.getIdEvents() }; // индексы
		// значений
		// в
		// массиве
		int[] like = SearchOptionsActivity.IdLike;// индексы
		// значений
		// в
		// массиве
		Integer activity = SearchOptionsActivity.IdActivity;// индексы значений в
															// массиве

		Integer blis = SearchOptionsActivity.IdBlis;// индексы значений в массиве

		// These values come from static fields of SearchOptionsActivity, not from the instance
		// held by this adapter.
		Integer romance = SearchOptionsActivity.IdRomance; // индексы значений в
															// массиве
		Integer status = SearchOptionsActivity.IdStatus; // индексы значений в
															// массиве

		int[] profession = new int[] { mSearchOptionsActivity.getIdProfessions() };
		int sess_id = mSearchOptionsActivity.getSessId();
		int end = mSearchOptionsActivity.getEnd();
		// Paging requests are sent only while end is 0 and no earlier request waits for its reply.
		// The Search response overwrites end with the server's value, which stops further loads.
		if (end == 0 && !loading) {
			// Set on the UI thread inside getView, and cleared only by the runnable posted from
			// Response's finally block.
			loading = true;
			// поисковый запрос
			RequestContainer rc = RequestContainer.getSearchRequest(
					mSearchOptionsActivity.getIdContacts(), id_age, id_sex,
					min_price, max_price, geo, thermaes, events, events, like,
					activity, blis, romance, status, profession, end, sess_id,
					Config.getConfig(context).getToken());
			rc.setResponseListener(this);
			HTTPConnector.getInstance().SendRequest(rc);
		}
	}

	@Override
	public void Response(RequestContainer rc) {
		// One listener method serves both request types and branches on the container's type.
		if (rc.getType() == RequestContainer.RequestType.AskQuestion) {
			String response = rc.getResponse();
			try {
				JSONObject obj = new JSONObject(response);
				if (obj.getString("status").equals("ok")) {
					// Получение всех аргументов Вопроса в локальные
					// переменные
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

					// question never holds more than one entry: the first reply adds it, and later
					// replies overwrite slot 0.
					if (question != null && question.size() > 0) {
						question.set(0, question_id);
					} else {
						question.add(question_id);
					}

					// The activity call is posted to the UI thread, and the final locals carry the
					// parsed values into the runnable.
					context.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mGiftListActivity.selfQuestion(id, nid_, image,
									sex_, age_, prozv, prof, povod, pozitive,
									negative);

						}
					});

					// The slot is reset to -1 right after posting; the runnable does not read
					// question, so the reset does not affect what it passes on.
					if (question != null && question.size() > 0) {
						question.set(0, -1);
					}
					consultDialog.dismiss();

				} else {
					consultDialog.dismiss();
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		} else if (rc.getType() == RequestContainer.RequestType.Search) {
			String response = rc.getResponse();
			// The page's rows, put into values on the UI thread, where the list reads it.
			final List<GiftTile> rows = new ArrayList<GiftTile>();
			try {
				JSONObject obj = new JSONObject(response);
				// toString(4) pretty-prints the reply with four-space indentation for the log.
				Log.i(MainActivity.TAG, "Search: " + obj.toString(4));
				if (obj.getString("status").equals("ok")) {
					JSONObject o = obj.getJSONObject("results");
					// Stored before the items are parsed, so a failure later in the page still
					// leaves the new end value in place and can stop further paging.
					mSearchOptionsActivity.setEnd(o.getInt("end"));
					JSONArray items = o.getJSONArray("items");
					// Items are read in pairs. Each iteration uses item i for the left gift and
					// item i + 1 for the right gift. With an odd item count, the last tile's right
					// half is left empty.
					for (int i = 0; i < items.length(); i++) {

						JSONObject ob = items.getJSONObject(i);
						String url = ob.getString("image");
						int price = ob.getInt("price");
						String currency = ob.getString("currency");
						int nid = ob.getInt("nid");
						int in_collection = ob.getInt("in_collection");
						int distance = ob.getInt("distance");
						JSONObject section = ob.getJSONObject("section");
						String name = section.getString("name");
						int tid = section.getInt("tid");
						JSONArray providerType = ob
								.getJSONArray("provider_type");
						int[] provider = new int[providerType.length()];
						for (int j = 0; j < providerType.length(); j++) {
							provider[j] = providerType.getInt(j);
						}

						// Five items give iterations i = 0 (items 0 and 1), i = 2 (items 2 and 3)
						// and i = 4 (item 4 plus a right half parsed from
						// SectionActivity.EMPTY_ITEM). The ++i makes the loop step past the
						// consumed right item.
						ob = i + 1 < items.length() ? items.getJSONObject(++i) : new JSONObject(SectionActivity.EMPTY_ITEM);
						String url2 = ob.getString("image");
						int price2 = ob.getInt("price");
						int nid2 = ob.getInt("nid");
						int in_collection2 = ob.getInt("in_collection");
						int distance2 = ob.getInt("distance");
						section = ob.getJSONObject("section");
						String name2 = section.getString("name");
						int tid2 = section.getInt("tid");
						providerType = ob.getJSONArray("provider_type");
						int[] provider2 = new int[providerType.length()];
						for (int j = 0; j < providerType.length(); j++) {
							provider2[j] = providerType.getInt(j);
						}

						// Each pair adds exactly two rows, a gift row and a placeholder for the
						// buttons, so a page never changes whether the list's row count is even or
						// odd, and the even/odd split in getView stays aligned.
						rows.add(new GiftTile(nid, name, nid2, name2, url,
								url2, price, price2, currency, in_collection,
								in_collection2, distance, distance2, provider,
								provider2, tid, tid2));
						// пустая строка под кнопки для нечётной позиции
						rows.add(new GiftTile(-1, "name", -1, "name", "", "",
								0, 0, "", -1, -1, -1.0, -1.0, new int[] {},
								new int[] {}, -1, -1));
					}
					// Rows are built off the adapter's list and added in one step, so the list
					// never sees a half-parsed page; an exception before this point adds none of
					// the page's rows.
					context.runOnUiThread(new Runnable() {

						@Override
						public void run() {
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

					@Override
					public void run() {
						// loading is read and written only on the UI thread, and this runnable is
						// queued after the one that appends the rows.
						loading = false;
					}
				});
			}
		}
	}

	/**
	 * Downloads one bitmap in the background and sets it on the given ImageView when done.
	 */
	public class GetImage extends AsyncTask<Object, Void, Bitmap> {

		String url;
		ImageView userpic;

		public GetImage(ImageView userpic, String url) {

			this.userpic = userpic;
			this.url = url;

		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			// Runs off the UI thread, so the blocking network read does not stall the list.
			return download_Image(url);
		}

		@Override
		protected void onPostExecute(Bitmap pic) {
			// A null bitmap from a failed download clears the view's image.
			userpic.setImageBitmap(pic);

		}

		private Bitmap download_Image(String url) {
			Bitmap bm = null;
			try {
				URL aURL = new URL(url);
				URLConnection conn = aURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				// decodeStream returns null when the bytes are not a decodable image, and that
				// null is returned like a failed download.
				bm = BitmapFactory.decodeStream(bis);
				bis.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bm;

		}
	}
}
