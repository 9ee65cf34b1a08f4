/*
 * Screen that loads one gift from the server and lists it with its similar gifts. onCreate reads
 * the intent extras and builds a one-page ViewPager that holds a ListView. It shows a progress
 * dialog and sends a window-gift request with this activity as the ResponseListener. Response
 * parses the JSON reply into WindowGiftData rows, stores the session id and end flag in static
 * fields, and attaches the list adapter on the UI thread. GetImage is a small AsyncTask that
 * downloads a bitmap and sets it on an ImageView.
 */
package tut.nahodimpodarki.ru;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.yandex.metrica.Counter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tut.nahodimpodarki.ru.adapters.WindowGiftAdapter;
import tut.nahodimpodarki.ru.adapters.PageAdapter;
import tut.nahodimpodarki.ru.data.WindowGiftData;
import tut.nahodimpodarki.ru.http.HTTPConnector;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.http.RequestContainer.RequestType;
import tut.nahodimpodarki.ru.http.ResponseListener;
import tut.nahodimpodarki.ru.pageview.TitlePageIndicator;
import tut.nahodimpodarki.ru.utils.MetricaEvents;
import tut.nahodimpodarki.ru.views.CollectionSelectDialog;
import tut.nahodimpodarki.ru.views.DiscriptionWGDialog;

public class WindowsGift extends Activity implements ResponseListener {

	private ListView lvWindowGift;
	private TextView tvTitleWG;
	private SearchOptionsActivity mSearchOptionsActivity;
	private TitlePageIndicator indicator;
	private WindowGiftAdapter adapterWindowsGift;
	private ProgressDialog lDialog;
	private List<WindowGiftData> windowGiftData;
	private DiscriptionWGDialog asDialog;
	private String descr;
	/**
	 * Static, so the session id and the end flag written by the setters are shared by every
	 * instance of this activity and outlive any single one.
	 */
	private static int sess_id;
	private static int end;
	private Activity activity;
	private RelativeLayout relativeLayout2GW;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView adds content, so this order has to
		// stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_window_gift);
		new AQuery(this).id(R.id.btnMenuSettings).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent (WindowsGift.this, MenuSettingsActivity.class));
			}
		});


		lDialog = new ProgressDialog(this);
		lDialog.setMessage("Загрузка...");	

		windowGiftData = new ArrayList<WindowGiftData>();
		// Built with new only so that getWhomWG can be read and appended to the title text below.
		mSearchOptionsActivity = new SearchOptionsActivity();

		this.activity = WindowsGift.this;
		Intent i = getIntent();
		String category = i.getStringExtra("category");
		// Any missing extra defaults to -1, and that -1 is passed unchanged into the request built
		// below.
		int contacts_id = i.getIntExtra("contacts_id", -1);
		int nid = i.getIntExtra("nid", -1);
		int geo= i.getIntExtra("geo", -1);

		tvTitleWG = (TextView) findViewById(R.id.tvTitleWG);

		tvTitleWG.setText(tvTitleWG.getText().toString() + mSearchOptionsActivity.getWhomWG());

		relativeLayout2GW = (RelativeLayout) findViewById(R.id.relativeLayout2GW);
		relativeLayout2GW.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The array has one entry because views gets exactly one page.
		String[] titles ={
				category
		};


		// titles is a static field, so this assignment replaces the titles seen by every
		// PageAdapter, not only mAdapter.
		PageAdapter.titles = titles;

		final Button btnCollectionCouncil = (Button) findViewById(R.id.btnCollectionCouncil);
		btnCollectionCouncil.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Counter.sharedInstance().reportEvent(MetricaEvents.CollectionButtonEvent.name());
                CollectionSelectDialog mCollectionSelectDialog = new CollectionSelectDialog(activity);
                // Collection choices go to the shared SelectPeopleActivity instance, not to this
                // activity.
                mCollectionSelectDialog.setCollectionTypeListener(SelectPeopleActivity.getInstance());
                mCollectionSelectDialog.show();
			}
		});

		LayoutInflater inflater = LayoutInflater.from(this);
		List<View> views = new ArrayList<View>();

		View windowsGift = inflater.inflate(R.layout.page_windows_gift, null);
		lvWindowGift=(ListView) windowsGift.findViewById(R.id.lvWindowGift);

		views.add(windowsGift);

		// The dialog is shown before the request is sent, and Response cancels it once the reply
		// has been handled.
		lDialog.show();
		RequestContainer rc = RequestContainer.getWindowsGiftRequest(contacts_id, nid, -1, -1, geo, Config.getConfig(this).getToken());
		rc.setResponseListener(this);
		HTTPConnector.getInstance().SendRequest(rc);



		PageAdapter mAdapter = new PageAdapter(views);
		ViewPager pager = (ViewPager)findViewById(R.id.viewpager);
		indicator = (TitlePageIndicator)findViewById(R.id.indicator);
		pager.setAdapter(mAdapter);
		indicator.setSelectedColor(Color.parseColor("#f6e497"));
		indicator.setTextSize(20);
		indicator.setFooterLineHeight(0);
		indicator.setFooterIndicatorHeight(0);
		indicator.setViewPager(pager);
		indicator.setCurrentItem(0);

	}

	@Override
	public void Response(RequestContainer rc) {
		String response = "";
		// Only getWindowGift replies are handled; a reply of any other type is ignored and the
		// dialog is left as it is.
		if (rc.getType() == RequestType.getWindowGift) {
			response = rc.getResponse();
			JSONObject obj;
			try {
				obj = new JSONObject(response);
				// With any status other than "ok", the dialog is closed and the list gets no
				// adapter.
				if (obj.getString("status").equals("ok")){
					int nid = obj.getInt("nid");						
					String name = obj.getString("name");	
					descr = obj.getString("descr");
					String image = obj.getString("image");
					int price = obj.getInt("price");
					String currency = obj.getString("currency");
					String url = obj.getString("url");
					// provider_tel is optional: if the key is missing, getString throws and the
					// swallowed exception leaves it as the empty string.
					String provider_tel = "";
					try{
						provider_tel = obj.getString("provider_tel");
					}catch(Exception e){
					}
					JSONArray providerType = obj.getJSONArray("provider_type");
					int provider_type[]= new int[providerType.length()];
					for (int j =0; j < providerType.length(); j++) {
						provider_type[j] = providerType.getInt(j);	
					}
					JSONObject section = obj.getJSONObject("section");
					String name_section = section.getString("name");
					int tid_section = section.getInt("tid");
					String provider_url = obj.getString("provider_url");
					String provider_name = obj.getString("provider_name");
					double distance = obj.getDouble("distance");	


					JSONArray question = obj.getJSONArray("question");
					int quest[]= new int[question.length()];
					for (int j =0; j < question.length(); j++) {
						quest[j] = question.getInt(j);	
					}
					// The counts come from the keys "+" and "-" rather than from named keys.
					int positive = obj.getInt("+");
					int negative = obj.getInt("-");
					int in_collection = obj.getInt("in_collection");
					JSONObject curator = obj.getJSONObject("contact");
					String name_contacts = curator.getString("name");
					int id_contacts = curator.getInt("id");

					// Row zero holds the main gift. Every similar-item slot is filled with -1, ""
					// or an empty array, and the contact name and id sit near the end of the
					// argument list.
					windowGiftData.add(new WindowGiftData(nid, name, descr, image, price, currency, url, provider_tel, provider_type, provider_url, provider_name, distance, name_section, tid_section, positive, negative, in_collection, quest, -1, "", -1, "", "", -1, "", -1, new int[0], -1, -1, new int[0], -1, -1, "", -1, "", "", -1, "", -1, new int[0], -1, -1, new int[0], -1,  name_contacts, id_contacts, -1, -1));

					JSONObject similar = obj.getJSONObject("similar");
					JSONArray array = similar.getJSONArray("items");
					// Similar items are read in pairs, one row per pair
					for(int i = 0; i < array.length(); i++){						
						JSONObject item  = array.getJSONObject(i);
						int nid_sim1 = item.getInt("nid");						
						String name_sim1 = item.getString("name");					
						int price_sim1 = item.getInt("price");
						String currency_sim1 = item.getString("currency");
						int positive_sim1 = item.getInt("+");
						int negative_sim1 = item.getInt("-");
						JSONObject section_sim1 = item.getJSONObject("section");
						String name_section_sim1 = section_sim1.getString("name");
						int tid_section_sim1 = section_sim1.getInt("tid");
						String image_sim1 = item.getString("image");
						int in_collection_sim1 = item.getInt("in_collection");

						JSONArray similarQuestion = item.getJSONArray("question");
						int quest_sim1[]= new int[similarQuestion.length()];
						for (int j =0; j < similarQuestion.length(); j++) {
							quest_sim1[j] = similarQuestion.getInt(j);	
						}

						JSONArray similarProviderType = item.getJSONArray("provider_type");
						int provider_type_sim1[]= new int[similarProviderType.length()];
						for (int j =0; j < similarProviderType.length(); j++) {
							provider_type_sim1[j] = similarProviderType.getInt(j);	
						}
						// getInt truncates a fractional distance, whereas the main gift's distance
						// is read with getDouble.
						int distance_sim1= item.getInt("distance");

						// The items array is consumed two at a time: this advance takes the second
						// item of the pair, so the loop's own increment moves on to the next pair.
						// With an odd item count the last gift is paired with an empty one.
						i++;
						// EMPTY_ITEM must contain every key read below. A missing key makes getInt
						// or getString throw, and the whole reply then falls into the outer catch.
						item  = i < array.length() ? array.getJSONObject(i) : new JSONObject(SectionActivity.EMPTY_ITEM);
						int nid_sim2 = item.getInt("nid");						
						String name_sim2 = item.getString("name");					
						int price_sim2 = item.getInt("price");
						String currency_sim2 = item.getString("currency");
						int positive_sim2 = item.getInt("+");
						int negative_sim2 = item.getInt("-");
						JSONObject section_sim2 = item.getJSONObject("section");
						String name_section_sim2 = section_sim2.getString("name");
						int tid_section_sim2 = section_sim2.getInt("tid");
						String image_sim2 = item.getString("image");
						int in_collection_sim2 = item.getInt("in_collection");

						similarQuestion = item.getJSONArray("question");
						int quest_sim2[]= new int[similarQuestion.length()];
						for (int j =0; j < similarQuestion.length(); j++) {
							quest_sim2[j] = similarQuestion.getInt(j);	
						}

						similarProviderType = item.getJSONArray("provider_type");
						int provider_type_sim2[]= new int[similarProviderType.length()];
						for (int j =0; j < similarProviderType.length(); j++) {
							provider_type_sim2[j] = similarProviderType.getInt(j);	
						}
						int distance_sim2= item.getInt("distance");

						// One row carries both gifts of a pair, with the main-gift slots left
						// blank.
						windowGiftData.add(new WindowGiftData(-1, "", "", "", -1, "", "", "", new int[0], "", "", -1, "", -1, -1, -1, -1, new int[0], nid_sim1, name_sim1, price_sim1, currency_sim1, name_section_sim1, tid_section_sim1, image_sim1, in_collection_sim1, quest_sim1, positive_sim1, negative_sim1, provider_type_sim1, distance_sim1, nid_sim2, name_sim2, price_sim2, currency_sim2, name_section_sim2, tid_section_sim2, image_sim2, in_collection_sim2, quest_sim2, positive_sim2, negative_sim2, provider_type_sim2, distance_sim2,  "", -1, -1, -1));
						// Each pair row is followed by a row that carries only the contact name
						// and id. With three similar items, i runs 0→1 for items 0 and 1, then
						// 2→3, where item 3 is the empty one, so the list ends with 1 + 2 × 2 = 5
						// rows.
						windowGiftData.add(new WindowGiftData(-1, "", "", "", -1, "", "", "", new int[0], "", "", -1, "", -1, -1, -1, -1, new int[0], -1, "", -1, "", "", -1, "", -1, new int[0], -1, -1, new int[0], -1, -1, "", -1, "", "", -1, "", -1, new int[0], -1, -1, new int[0], -1,  name_contacts, id_contacts, -1, -1));

					}


					// Both values are read from the "similar" object, not from the top level of
					// the reply, and are stored statically for later reads through the getters.
					setSess_id(similar.getInt("sess_id"));
					setEnd(similar.getInt("end"));						

					// The adapter is created and attached through runOnUiThread, so the ListView
					// is changed on the UI thread whichever thread delivers the response.
					runOnUiThread(new Runnable() {
						public void run() {
							adapterWindowsGift = new WindowGiftAdapter(activity, windowGiftData);
							lvWindowGift.setAdapter(adapterWindowsGift);

						}
					});

					lDialog.cancel();
				}
				else {
					lDialog.cancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}

	/**
	 * An instance getter that returns the static value, so every instance reports the last session
	 * id that was set.
	 */
	public int getSess_id() {
		return sess_id;
	}

	/**
	 * Writes the static field, not a per-instance copy.
	 */
	public void setSess_id(int sess_id) {
		WindowsGift.sess_id = sess_id;
	}

	public int getEnd() {
		return end;
	}

	/**
	 * Like setSess_id, this stores the value statically for all instances.
	 */
	public void setEnd(int end) {
		WindowsGift.end = end;
	}

	/**
	 * doInBackground fetches the bitmap off the UI thread, and onPostExecute, which AsyncTask runs
	 * on the UI thread, places it in userpic.
	 */
	public class GetImage extends AsyncTask<Object, Void, Bitmap> {

		ImageView userpic;
		String url;

		public GetImage(ImageView userpic, String url) {
			this.userpic = userpic;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			return download_Image(url);
		}

		@Override
		protected void onPostExecute(Bitmap pic) {
			// pic is null when the download or the decoding failed, so the ImageView is then
			// cleared rather than left unchanged.
			userpic.setImageBitmap(pic);
		}

		/**
		 * Opens a URLConnection, wraps its stream in a buffer and lets BitmapFactory decode it. An
		 * IOException is printed and null is returned, and a stream that BitmapFactory cannot
		 * decode also yields null.
		 */
		private Bitmap download_Image(String url) {
			Bitmap bm = null;
			try {
				URL aURL = new URL(url);
				URLConnection conn = aURL.openConnection();
				conn.connect();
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
}
