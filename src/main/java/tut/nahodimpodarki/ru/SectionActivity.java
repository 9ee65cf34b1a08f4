/*
 * Shows one gift section as a list. onCreate reads the section's tid, name, geo and contacts_id
 * from the launching Intent, shows a blocking progress dialog and sends a getSectionAll request
 * with this activity as listener. Response parses the JSON reply into Section rows, two gifts per
 * row with a blank row after each. It then hands the rows and the breadcrumb names to the UI
 * thread, which appends them to the list and the breadcrumb label. tid, geo, contacts_id and end
 * are static, so every instance of this screen shares them.
 */
package tut.nahodimpodarki.ru;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.yandex.metrica.Counter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tut.nahodimpodarki.ru.adapters.SectionAdapter;
import tut.nahodimpodarki.ru.data.Section;
import tut.nahodimpodarki.ru.http.HTTPConnector;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.http.ResponseListener;
import tut.nahodimpodarki.ru.utils.MetricaEvents;
import tut.nahodimpodarki.ru.views.CollectionSelectDialog;

public class SectionActivity extends Activity implements ResponseListener {
	/**
	 * Static request parameters, overwritten by each new instance's onCreate from its Intent, and
	 * -1 when an extra is absent.
	 */
	private static int tid;
	private static int geo;
	private static int contacts_id;
	/**
	 * Shared like tid: it holds the reply's "end" value and stays -1 until a reply is parsed.
	 */
	private static int end = -1;
	/**
	 * Per-instance session id: -1 on the first request, then replaced by the reply's sess_id.
	 */
	private int sess_id = -1;
	private TextView tvBreadkrumb;
	private List<Section> sectionArray;
	/**
	 * Public and static, so it points at the adapter of the most recently created instance.
	 */
	public static SectionAdapter adapterSection;
	private ProgressDialog lDialog;
	private static String section;
	private final String GETDATA = "\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405 \u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405";
	private ListView lvSections;
	/**
	 * The second gift of a pair when a page ends on a lone gift: -1, "" and empty arrays, as the
	 * separator rows hold, and not in the collection.
	 */
	public static final String EMPTY_ITEM = "{\"nid\":-1,\"name\":\"\",\"price\":-1,\"currency\":\"\",\"section\":{\"name\":\"\",\"tid\":-1},"
			+ "\"image\":\"\",\"in_collection\":0,\"question\":[],\"+\":-1,\"-\":-1,\"provider_type\":[],\"distance\":-1}";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );

		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_section);
		AQuery aq = new AQuery(this);
		// Opens the menu and settings pager.
		aq.id(R.id.btnMenuSet).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SectionActivity.this, MenuSettingsActivity.class));
			}
		});

		// Not cancelable by the user, so it stays on screen until Response cancels it.
		this.lDialog = new ProgressDialog(this);
		this.lDialog.setCancelable(false);
		this.lDialog.setMessage(GETDATA);
		Intent intent = getIntent();
		setTid(intent.getIntExtra("tid", -1));
		section = intent.getStringExtra("section_name");
		setGeo(intent.getIntExtra("geo", -1));
		setContacts_id(intent.getIntExtra("contacts_id", -1));
		
		Button btnSort = (Button) findViewById(R.id.btnSort);
		btnSort.setText(section);
		
		Button btnCollectionCouncil = (Button) findViewById(R.id.btnCollectionCouncil);
		btnCollectionCouncil.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The metric event is reported before the dialog is shown.
				Counter.sharedInstance().reportEvent(MetricaEvents.CollectionButtonEvent.name());
				CollectionSelectDialog dialog = new CollectionSelectDialog(SectionActivity.this);
				dialog.setCollectionTypeListener(SelectPeopleActivity.getInstance());
				dialog.show();
			}
		});
		
		this.tvBreadkrumb = (TextView) findViewById(R.id.tvBreadkrumb);
		this.sectionArray = new ArrayList<Section>();
		// The adapter and lvSections share sectionArray, so Response fills the list by adding to
		// that list and calling notifyDataSetChanged.
		this.adapterSection = new SectionAdapter(this, this.sectionArray);
		this.lvSections = (ListView) findViewById(R.id.lvSections);
		this.lvSections.setAdapter(this.adapterSection);
		// Shown before the request is sent, so the cancel in Response always follows show.
		this.lDialog.show();
		// The first load sends sess_id -1 and the token held by Config.
		RequestContainer rc = RequestContainer.getSectionAllRequest(getTid(), getGeo(), getContacts_id(), "",
				this.sess_id, Config.getConfig(this).getToken());
		rc.setResponseListener(this);
		HTTPConnector.getInstance().SendRequest(rc);
	}

	@Override
	public void Response(RequestContainer rc) {
		// Replies of any other request type are ignored.
		if (rc.getType() == RequestContainer.RequestType.getSectionAll) {
			String response = rc.getResponse();
			// The page's rows, put into sectionArray on the UI thread, where the list reads it.
			final List<Section> rows = new ArrayList<Section>();
			try {
				JSONObject obj = new JSONObject(response);
				// A status other than "ok" only closes the dialog and leaves the list unchanged.
				if (obj.getString("status").equals("ok")) {
					JSONArray breadkrumb = obj.getJSONArray("breadkrumb");
					String[] name = new String[breadkrumb.length()];
					// This local array shadows the static tid field inside this method.
					int[] tid = new int[breadkrumb.length()];
					for (int i = 0; i < breadkrumb.length(); i++) {
						JSONObject o = breadkrumb.getJSONObject(i);
						name[i] = o.getString("name");
						tid[i] = o.getInt("tid");
					}

					JSONArray items = obj.getJSONArray("items");
					int nid_items;
					String name_items;
					int price;
					String currency;
					String name_section;
					int tid_section;
					String image;
					int in_collection;
					int[] quest;
					int positive;
					int negative;
					int[] provider;
					int distance;
					// Items are read in pairs: each Section holds two items, followed by a placeholder entry
					for (int i = 0; i < items.length(); i++) {
						// Worked case with three items: the first pass reads items 0 and 1 into
						// one row. i then becomes 2, item 2 is read and paired with EMPTY_ITEM,
						// and the loop ends with four rows: two gift rows, each followed by a
						// blank row.
						JSONObject o = items.getJSONObject(i);
						nid_items = o.getInt("nid");
						name_items = o.getString("name");
						price = o.getInt("price");
						currency = o.getString("currency");
						JSONObject section = o.getJSONObject("section");
						name_section = section.getString("name");
						tid_section = section.getInt("tid");
						image = o.getString("image");
						in_collection = o.getInt("in_collection");
						JSONArray question = o.getJSONArray("question");
						quest = new int[question.length()];
						for (int j = 0; j < question.length(); j++) {
							quest[j] = question.getInt(j);
						}
						positive = o.getInt("+");
						negative = o.getInt("-");
						JSONArray providerType = o.getJSONArray("provider_type");
						provider = new int[providerType.length()];
						for (int j = 0; j < providerType.length(); j++) {
							provider[j] = providerType.getInt(j);
						}
						distance = o.getInt("distance");
						// Consumes the second item of the pair. With an odd item count the last
						// gift is paired with an empty one.
						o = ++i < items.length() ? items.getJSONObject(i) : new JSONObject(EMPTY_ITEM);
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
						int[] quest2 = new int[question.length()];
						for (int j = 0; j < question.length(); j++) {
							quest2[j] = question.getInt(j);
						}
						int positive2 = o.getInt("+");
						int negative2 = o.getInt("-");
						providerType = o.getJSONArray("provider_type");
						int[] provider2 = new int[providerType.length()];
						for (int j = 0; j < providerType.length(); j++) {
							provider2[j] = providerType.getInt(j);
						}
						int distance2 = o.getInt("distance");
						rows.add(new Section(nid_items, name_items, price, currency, name_section,
								tid_section, image, in_collection, positive, negative, provider, distance,
								nid_items2, name_items2, price2, currency2, name_section2,
								tid_section2, image2, in_collection2, positive2, negative2, provider2, distance2));
						rows.add(new Section(-1, "", -1, "", "", -1, "", -1, -1, -1, new int[0], -1, -1, "", -1, "", "", -1, "", -1, -1, -1, new int[0], -1));
					}
					// A reply without sess_id or end throws here, after the rows are built, so
					// nothing from that page is shown.
					setSess_id(obj.getInt("sess_id"));
					setEnd(obj.getInt("end"));
					// Rows reach sectionArray only inside this Runnable, on the UI thread. Because
					// of that, a failure anywhere above leaves the list untouched.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							sectionArray.addAll(rows);
							adapterSection.notifyDataSetChanged();
							// Appends to the label's current text. Names A and B give " A --->"
							// and then " A ---> B", with the arrow only between names.
							for(int i = 0; i< name.length; i++){
								tvBreadkrumb.setText(tvBreadkrumb.getText().toString() + " " +name[i]);
								if(!(i == name.length -1)){
								tvBreadkrumb.setText(tvBreadkrumb.getText().toString()+" --->");
								}
							}
						}
					});
					this.lDialog.cancel();

				} else {
					this.lDialog.cancel();
				}

			} catch (Exception ex) {
				// Any parse error, such as a missing key or a wrong type, ends here. The rows
				// built so far are dropped, because they are added only in the UI-thread Runnable.
				this.lDialog.cancel();
				ex.printStackTrace();
			}

		}

	}

	/**
	 * These accessors act on static fields, except the sess_id pair, so they read and write state
	 * shared by all instances.
	 */
	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		SectionActivity.end = end;
	}

	public int getSess_id() {
		return sess_id;
	}

	public void setSess_id(int sess_id) {
		this.sess_id = sess_id;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		SectionActivity.tid = tid;
	}

	public int getGeo() {
		return geo;
	}

	public void setGeo(int geo) {
		SectionActivity.geo = geo;
	}

	public int getContacts_id() {
		return contacts_id;
	}

	public void setContacts_id(int contacts_id) {
		SectionActivity.contacts_id = contacts_id;
	}
}
