/*
 * Binds CollectionContactsTile items to rows of a list, where each item carries two gifts: the
 * plain getters serve the first gift and the getters ending in 2 serve the second. Rows alternate
 * by position: even rows show both gift tiles with section buttons and images, and odd rows hide
 * the tiles and show an add button. Tapping that add button records the neighbouring row positions
 * in shared fields and rebinds the list, so getView shows action buttons only on those rows.
 * Private helpers build RequestContainer requests, send them through HTTPConnector and register
 * this adapter as the listener, so replies come back through Response.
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
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONObject;

import tut.nahodimpodarki.ru.Config;
import tut.nahodimpodarki.ru.GiftListActivity;
import tut.nahodimpodarki.ru.MainActivity;
import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.SearchOptionsActivity;
import tut.nahodimpodarki.ru.SectionActivity;
import tut.nahodimpodarki.ru.WindowsGift;
import tut.nahodimpodarki.ru.data.CollectionContactsTile;
import tut.nahodimpodarki.ru.functions.ImageLoader;
import tut.nahodimpodarki.ru.http.HTTPConnector;
import tut.nahodimpodarki.ru.http.RequestContainer;
import tut.nahodimpodarki.ru.http.ResponseListener;

public class CollectionContactsTileAdapter extends ArrayAdapter<CollectionContactsTile> implements ResponseListener {

	/**
	 * Used to inflate rows, start activities and post dialog work to the UI thread.
	 */
	private final Activity context;
	private List<CollectionContactsTile> values;
	/**
	 * Built here with new; its getters supply contact id, geo and search parameters to the click
	 * handlers and getNextGifts.
	 */
	private SearchOptionsActivity mSearchOptionsActivity;
	private GiftListActivity mGiftListActivity;
	private ProgressDialog addCollectionDialog;
	private int[] question;
	/**
	 * Row positions directly above and below the odd row whose add button was tapped last; only
	 * these rows show the action buttons while flag is true.
	 */
	private int prevPosition = 0;
	private int nextPosition = 0;
	private int currentPosition = 0;
	/**
	 * True while action buttons are shown on rows prevPosition and nextPosition.
	 */
	private boolean flag = false;
	/**
	 * True while a toggle opened by the add button is still open; together with currentPosition it
	 * tells a second tap on the same row from a tap on another row.
	 */
	private boolean isDoubleClick = false;
	private final String ADDCOLLECTION = "Добавление в коллекцию";

	private final String CONSULT = "Создание вопроса";
	private ProgressDialog consultDialog;

	public CollectionContactsTileAdapter(Activity context,
			List<CollectionContactsTile> values) {
		// The layout id lets the base adapter size its rows, but rows are inflated by getView
		// below.
		super(context, R.layout.li_collection_tile, values);
		this.values = values;
		this.context = context;
		mSearchOptionsActivity = new SearchOptionsActivity();
		mGiftListActivity = new GiftListActivity();
		// Both dialogs are built once here and reused; only their messages are set before each
		// show.
		addCollectionDialog = new ProgressDialog(context);
		addCollectionDialog.setCancelable(false);// запрещаем прерывать процесс
													// добавления в колекцию
		consultDialog = new ProgressDialog(context);
		consultDialog.setCancelable(false);// запрещаем прерывать процесс
											// задавания вопроса
		question = new int[1];
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Reuses a recycled row when one is given. A ViewHolder is built only when a row is
		// inflated, so every row that reaches getTag already carries one.
		View rowView = convertView;
		if (rowView == null) {
			// With a null root the attach flag has no effect, and the inflated row itself is
			// returned.
			rowView = context.getLayoutInflater().inflate(R.layout.li_collection_tile,
					null, true);
			// configure view holder
			final ViewHolder viewHolder = new ViewHolder();

			viewHolder.btnSection = (Button) rowView.findViewById(R.id.btnSection);
			viewHolder.btnSection2 = (Button) rowView.findViewById(R.id.btnSection2);
			viewHolder.ivUrl = (ImageView) rowView.findViewById(R.id.ivUrl);
			viewHolder.ivUrl2 = (ImageView) rowView.findViewById(R.id.ivUrl2);

			viewHolder.rl = (RelativeLayout) rowView.findViewById(R.id.rl);
			viewHolder.rl2 = (RelativeLayout) rowView.findViewById(R.id.rl2);
			viewHolder.btnAddColl = (ImageButton) rowView.findViewById(R.id.btnAddColl);
			viewHolder.btnDeleteCollection = (Button) rowView.findViewById(R.id.btnAddCollection);
			viewHolder.btnDeleteCollection2 = (Button) rowView.findViewById(R.id.btnAddCollection2);
			viewHolder.btnConsult = (Button) rowView.findViewById(R.id.btnConsult);
			viewHolder.btnConsult2 = (Button) rowView.findViewById(R.id.btnConsult2);
			viewHolder.tvPrice = (TextView) rowView.findViewById(R.id.tvPrice);
			viewHolder.tvPrice2 = (TextView) rowView.findViewById(R.id.tvPrice2);
			viewHolder.tvDistance = (TextView) rowView.findViewById(R.id.tvDistance);
			viewHolder.tvDistance2 = (TextView) rowView.findViewById(R.id.tvDistance2);
			viewHolder.ivStoreWithoutCol = (ImageView) rowView.findViewById(R.id.ivStoreWithoutCol);
			viewHolder.ivStoreWithCol = (ImageView) rowView.findViewById(R.id.ivStoreWithCol);
			viewHolder.ivInternetStoreCol = (ImageView) rowView.findViewById(R.id.ivInternetStoreCol);
			viewHolder.ivStoreWithoutCol2 = (ImageView) rowView.findViewById(R.id.ivStoreWithoutCol2);
			viewHolder.ivStoreWithCol2 = (ImageView) rowView.findViewById(R.id.ivStoreWithCol2);
			viewHolder.ivInternetStoreCol2 = (ImageView) rowView.findViewById(R.id.ivInternetStoreCol2);

			// Keeps the looked-up child views on the row, so later binds skip findViewById.
			rowView.setTag(viewHolder);
		}
		final ViewHolder holder = (ViewHolder) rowView.getTag();

		// read the item
		final CollectionContactsTile collectionContactsTile = getItem(position);
	

		// Recycled rows keep the icon visibility from their previous item, so all six store icons
		// are hidden first and only the provider loops below show them again.
		holder.ivStoreWithoutCol.setVisibility(View.GONE);
		holder.ivStoreWithoutCol2.setVisibility(View.GONE);
		holder.ivStoreWithCol.setVisibility(View.GONE);
		holder.ivStoreWithCol2.setVisibility(View.GONE);
		holder.ivInternetStoreCol.setVisibility(View.GONE);
		holder.ivInternetStoreCol2.setVisibility(View.GONE);

		// Chooses the row kind by parity: position 4 shows both gift tiles, and position 5 shows
		// only the add button.
		if ((position % 2) == 0) {
			holder.rl.setVisibility(View.VISIBLE);
			holder.rl2.setVisibility(View.VISIBLE);
			holder.btnAddColl.setVisibility(View.GONE);
			holder.btnSection.setText(collectionContactsTile.getSec());
			holder.btnSection2.setText(collectionContactsTile.getSec2());
			// Sets the placeholder first, so a recycled row does not show the previous item's
			// picture while the loader fetches the new one.
			holder.ivUrl.setImageResource(R.drawable.pre_dowload_pic);
			holder.ivUrl2.setImageResource(R.drawable.pre_dowload_pic);
			ImageLoader.getInstance(context).DisplayImage(collectionContactsTile.getImage(),
					R.drawable.pre_dowload_pic, holder.ivUrl);
			ImageLoader.getInstance(context).DisplayImage(collectionContactsTile.getImage2(),
					R.drawable.pre_dowload_pic, holder.ivUrl2);
		} else if ((position % 2) != 0) {
			holder.btnAddColl.setVisibility(View.VISIBLE);
			holder.rl.setVisibility(View.GONE);
			holder.rl2.setVisibility(View.GONE);
		}
		// Both prices use the single currency value of the item. Prices and distances are set on
		// every row, whatever its parity.
		holder.tvPrice.setText(collectionContactsTile.getPrice() + " "
				+ collectionContactsTile.getCurrency());
		holder.tvPrice2.setText(collectionContactsTile.getPrice2() + " "
				+ collectionContactsTile.getCurrency());

		// Action buttons start hidden on every bind and are shown only on the neighbour rows. For
		// example, tapping the add button on row 3 sets prevPosition to 2 and nextPosition to 4,
		// so rows 2 and 4 show them.
		holder.btnDeleteCollection.setVisibility(View.GONE);
		holder.btnDeleteCollection2.setVisibility(View.GONE);
		holder.btnConsult.setVisibility(View.GONE);
		holder.btnConsult2.setVisibility(View.GONE);
		if (flag == true) {
			if (position == prevPosition) {
				Log.d(MainActivity.TAG, "Posistion = " + position);
				holder.btnDeleteCollection.setVisibility(View.VISIBLE);
				holder.btnDeleteCollection2.setVisibility(View.VISIBLE);
				holder.btnConsult.setVisibility(View.VISIBLE);
				holder.btnConsult2.setVisibility(View.VISIBLE);
			}
			if (position == nextPosition) {
				Log.d(MainActivity.TAG, "Posistion = " + position);
				holder.btnDeleteCollection.setVisibility(View.VISIBLE);
				holder.btnDeleteCollection2.setVisibility(View.VISIBLE);
				holder.btnConsult.setVisibility(View.VISIBLE);
				holder.btnConsult2.setVisibility(View.VISIBLE);
			}
		}
		holder.tvDistance.setText(collectionContactsTile.getDistance() + " км");
		holder.tvDistance2.setText(collectionContactsTile.getDistance2() + " км");

		// Each list may hold several type codes. Codes 0, 1 and 2 each show one icon, any other
		// code shows nothing, and an empty list leaves all icons hidden.
		List<Integer> provider = collectionContactsTile.getProviderType();
		List<Integer> provider2 = collectionContactsTile.getProviderType2();

		for(int c = 0; c < provider.size(); c++){
			switch (provider.get(c)) {
			case 0:
				holder.ivStoreWithoutCol.setVisibility(View.VISIBLE);
				break;
			case 1:
				holder.ivStoreWithCol.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.ivInternetStoreCol.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}		
		for(int c = 0; c < provider2.size(); c++){
			switch (provider2.get(c)) {
			case 0:
				holder.ivStoreWithoutCol2.setVisibility(View.VISIBLE);
				break;
			case 1:
				holder.ivStoreWithCol2.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.ivInternetStoreCol2.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}			
		// Three cases. The first tap opens the neighbour buttons. A tap on a different odd row
		// moves them to that row's neighbours. A second tap on the same row closes them. For
		// example, tap row 3 (buttons on 2 and 4), then row 5 (buttons on 4 and 6), then row 5
		// again (flag and isDoubleClick become false).
		holder.btnAddColl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDoubleClick == false) {
					flag = true;
					prevPosition = position - 1;
					nextPosition = position + 1;
					currentPosition = position;
					// Rebinds every visible row, so getView applies the new positions to show and
					// hide the buttons.
					notifyDataSetChanged();
					isDoubleClick = true;
				} else if (currentPosition != position) {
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
		});
		
		// Opens SectionActivity for the first gift. The button label comes from getSec, but the
		// section_name extra comes from getName.
		holder.btnSection.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						SectionActivity.class);
				intent.putExtra("tid",
						collectionContactsTile.getTid());
				intent.putExtra("section_name",
						collectionContactsTile.getName());
				// Contact id and geo are read from mSearchOptionsActivity at tap time, not when
				// the row is bound.
				intent.putExtra("contacts_id",mSearchOptionsActivity.getIdContacts());
				intent.putExtra("geo", mSearchOptionsActivity.getGeo());
				context.startActivity(intent);
				
			}
		});
		holder.btnSection2.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						SectionActivity.class);
				intent.putExtra("tid",
						collectionContactsTile.getTid2());
				intent.putExtra("section_name",
						collectionContactsTile.getName2());
				intent.putExtra("contacts_id",mSearchOptionsActivity.getIdContacts());
				intent.putExtra("geo", mSearchOptionsActivity.getGeo());
				context.startActivity(intent);
				
			}
		});	    
		
			// Tapping a gift image opens WindowsGift with that gift's image, price and the shared
			// currency.
			holder.ivUrl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							WindowsGift.class);
					intent.putExtra("image",
							collectionContactsTile.getImage());
					intent.putExtra("price",
							collectionContactsTile.getPrice());
					intent.putExtra("currency",
							collectionContactsTile.getCurrency());
					context.startActivity(intent);
				}
			});

			holder.ivUrl2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							WindowsGift.class);
					intent.putExtra("image",
							collectionContactsTile.getImage2());
					intent.putExtra("price",
							collectionContactsTile.getPrice2());
					intent.putExtra("currency",
							collectionContactsTile.getCurrency());
					context.startActivity(intent);
				}
			});
		return rowView;
	}
	
	/**
	 * Sends an add-collection request with the stored token; the reply is passed to Response
	 * because this adapter is registered as the listener.
	 */
	private void addCollection(final int nid, final int contacts_id, final int sex, final int age) {
		RequestContainer rc = RequestContainer.getAddCollectionRequest(Config.getConfig(context).getToken(), nid, contacts_id, sex, age);
		rc.setResponseListener(this);
		HTTPConnector.getInstance().SendRequest(rc);
	}	

	/**
	 * Fetches a bitmap from a URL on a background thread in doInBackground, then sets it on the
	 * ImageView in onPostExecute, which runs on the UI thread.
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
			userpic.setImageBitmap(pic);
		}

		private Bitmap download_Image(String url) {
			// Stays null when the connection throws an IOException or when the data cannot be
			// decoded, so onPostExecute then sets a null bitmap.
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

	/**
	 * Caches a row's child views. Fields ending in 2 belong to the second gift of the item.
	 */
	public class ViewHolder {
		public Button btnSection;
		public Button btnSection2;

		public RelativeLayout rl;
		public RelativeLayout rl2;
		public ImageView ivUrl;
		public ImageView ivUrl2;
		public ImageButton btnAddColl;
		public TextView tvPrice;
		public TextView tvPrice2;
		public TextView tvDistance;
		public TextView tvDistance2;
		public Button btnDeleteCollection;
		public Button btnDeleteCollection2;
		public Button btnConsult;
		public Button btnConsult2;
		public ImageView ivStoreWithoutCol;
		public ImageView ivStoreWithCol;
		public ImageView ivInternetStoreCol;
		public ImageView ivStoreWithoutCol2;
		public ImageView ivStoreWithCol2;
		public ImageView ivInternetStoreCol2;
	}

	/**
	 * Sends a question request for a contact and gift id with the stored token; the reply is
	 * passed to Response.
	 */
	private void AskQuestion(final int id_contacts, final int nid) {
		RequestContainer rc = RequestContainer.getAskQuestionRequest(id_contacts, nid, Config.getConfig(context).getToken());
		rc.setResponseListener(this);
		HTTPConnector.getInstance().SendRequest(rc);
	}

	/**
	 * Reads the current search filters from mSearchOptionsActivity and from static fields of
	 * SearchOptionsActivity. A search request is sent only when getEnd returns 0.
	 */
	private void getNextGifts() {
		int idAge = mSearchOptionsActivity.getIdAge();
		int idSex = mSearchOptionsActivity.getIdSex();
		int minPriceValue = mSearchOptionsActivity.getMinValuePrice();
		int maxPriceValue = mSearchOptionsActivity.getMaxValuePrice();
		int geo = mSearchOptionsActivity.getGeo();
		// Single ids are wrapped in one-element arrays to fit the array parameters of
		// getSearchRequest.
		int[] idThermaes = new int[] { mSearchOptionsActivity.getIdThermaes() };
		int[] idEvents = new int[] { mSearchOptionsActivity.getIdEvents() };
		int[] IdLike = SearchOptionsActivity.IdLike;
		Integer IdActivity = SearchOptionsActivity.IdActivity;
		Integer IdBlis = SearchOptionsActivity.IdBlis;
		Integer IdRomance = SearchOptionsActivity.IdRomance;
		Integer IdStatus = SearchOptionsActivity.IdStatus;
		int[] idProfession = new int[] { mSearchOptionsActivity.getIdProfessions() };
		int sess_id = mSearchOptionsActivity.getSessId();
		int end = mSearchOptionsActivity.getEnd();
		if (end == 0) {
			RequestContainer rc = RequestContainer.getSearchRequest(
					mSearchOptionsActivity.getIdContacts(), idAge, idSex,
					minPriceValue, maxPriceValue, geo, idThermaes, idEvents,
					idEvents, IdLike, IdActivity, IdBlis, IdRomance, IdStatus,
					idProfession, 0, sess_id, Config.getConfig(context).getToken());
			rc.setResponseListener(this);
			HTTPConnector.getInstance().SendRequest(rc);
		}
	}

	/**
	 * The message is set on the calling thread, but show is passed to runOnUiThread. That call
	 * runs the code at once on the UI thread or queues it there from any other thread.
	 */
	private void showDialogAddCollection() {
		addCollectionDialog.setMessage(ADDCOLLECTION);
		context.runOnUiThread(new  Runnable() {
			@Override
			public void run() {
				addCollectionDialog.show();				
			}
		});
	}
	
	private void showDialogConsult() {
		consultDialog.setMessage(CONSULT);
		context.runOnUiThread(new  Runnable() {
			@Override
			public void run() {
				consultDialog.show();				
			}
		});		
	}

	/**
	 * Replies are dispatched by request type. Only deleteCollection and delQuestion replies are
	 * handled, and any other type is ignored.
	 */
	@Override
	public void Response(RequestContainer rc) {
		if(rc.getType() == RequestContainer.RequestType.deleteCollection){
			String response = rc.getResponse();
			try {
				// A reply that is not valid JSON, or that lacks a status key, throws. The
				// exception is printed, and the raw reply is still logged below.
				JSONObject obj = new JSONObject(response);
				obj.getString("status").equals("ok");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Log.i(MainActivity.TAG, "DeleteCollection: " + response);
		} else if(rc.getType() == RequestContainer.RequestType.delQuestion){
			String response = rc.getResponse();
			try {
				JSONObject obj = new JSONObject(response);
				// toString(4) pretty-prints the reply with an indent of four spaces per level
				// before it is logged.
				Log.d(MainActivity.TAG, "" + obj.toString(4));
				obj.getString("status").equals("ok");
			} catch (Exception ex) {
				ex.printStackTrace();
			}			
		}
	}
}
