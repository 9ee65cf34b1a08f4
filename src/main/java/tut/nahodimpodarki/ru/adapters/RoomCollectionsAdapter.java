/*
 * Binds RoomCollections items to list rows. An entry with a non-empty name becomes a header row;
 * any other entry becomes a gift card with price, section, image and vote counts. For gift cards,
 * getView wires listeners on each bind: the section button opens SectionActivity, and the image
 * and the price open WindowsGift. The select button opens a two-button dialog whose actions call
 * addQuestion or addToCollection. Server replies go back to the hosting GiftListActivity, which
 * the constructor takes already typed. Search options sent with requests and screen launches are
 * read from a SearchOptionsActivity instance created at click time.
 */
package tut.nahodimpodarki.ru.adapters;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import tut.nahodimpodarki.ru.GiftListActivity;
import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.SearchOptionsActivity;
import tut.nahodimpodarki.ru.SectionActivity;
import tut.nahodimpodarki.ru.SelectPeopleActivity;
import tut.nahodimpodarki.ru.WindowsGift;
import tut.nahodimpodarki.ru.api.ApiClient;
import tut.nahodimpodarki.ru.api.collections.AddInCollectionResponse;
import tut.nahodimpodarki.ru.api.questions.AddQuestionResponse;
import tut.nahodimpodarki.ru.data.RoomCollections;
import tut.nahodimpodarki.ru.fragments.ContactsFragment;
import tut.nahodimpodarki.ru.functions.ImageLoader;
import tut.nahodimpodarki.ru.views.CustomDialog;
import tut.nahodimpodarki.ru.views.DeleteCollectionDialog;

public class RoomCollectionsAdapter extends ArrayAdapter<RoomCollections> {
	private List<RoomCollections> values;
	/**
	 * Typed as GiftListActivity so the callbacks can call its add methods without a cast. It also
	 * serves as the inflater source and dialog host.
	 */
	private GiftListActivity context;
	private DeleteCollectionDialog asDialog;

	public RoomCollectionsAdapter(GiftListActivity context,
			List<RoomCollections> values) {
		super(context, R.layout.li_room_collection, values);
		this.values = values;
		this.context = context;
	}

	/**
	 * Holds one row's child views. It is set as the row's tag on first inflation and read back
	 * when the row is recycled.
	 */
	public class ViewHolder {

		public TextView tvNameRoom;
		public TextView btnSection;
		public TextView tvPrice;
		public ImageView ivUrl;
		public ImageView btnSelect;
		public LinearLayout rlmain;
		public RelativeLayout rlBorder;
		public ImageView ivDivider;
		public ImageView ivDivider2;
		public TextView positive;
		public TextView negative;
		public LinearLayout all;
	}

	/**
	 * Reuses convertView when given, otherwise inflates a row and looks up its children once. The
	 * listeners are anonymous classes created on each bind and capture roomCollections directly,
	 * so unlike the question wall no position tag is needed.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			rowView = context.getLayoutInflater().inflate(
					R.layout.li_room_collection, null, true);

			holder = new ViewHolder();
			holder.all = (LinearLayout) rowView.findViewById(R.id.all);
			holder.rlmain = (LinearLayout) rowView.findViewById(R.id.rlmain);
			holder.rlBorder = (RelativeLayout) rowView
					.findViewById(R.id.rlBorder);
			holder.ivDivider = (ImageView) rowView.findViewById(R.id.ivDivider);
			holder.ivDivider2 = (ImageView) rowView
					.findViewById(R.id.ivDivider2);
			holder.btnSection = (TextView) rowView
					.findViewById(R.id.btnSectionRoom);
			holder.ivUrl = (ImageView) rowView.findViewById(R.id.ivUrlRoom);
			holder.tvPrice = (TextView) rowView.findViewById(R.id.tvPriceRoom);
			holder.btnSelect = (ImageView) rowView
					.findViewById(R.id.btnSelectRoom);
			holder.tvNameRoom = (TextView) rowView
					.findViewById(R.id.tvNameRoom);
			holder.positive = (TextView) rowView.findViewById(R.id.positive);
			holder.negative = (TextView) rowView.findViewById(R.id.negative);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		// getName must not return null, since equals is called on it. An empty string marks a gift
		// card row.
		final RoomCollections roomCollections = getItem(position);

		// a named item is shown as a header row
		if (!roomCollections.getName().equals("")) {
			// A header row hides the whole card container and shows only the name; the card's
			// texts and listeners are not rebound on this path.
			holder.all.setVisibility(View.GONE);
			holder.tvNameRoom.setVisibility(View.VISIBLE);
			holder.tvNameRoom.setText(roomCollections.getName());
		} else {

			holder.all.setVisibility(View.VISIBLE);
			holder.tvNameRoom.setVisibility(View.GONE);
			// Hides and clears the header text because a recycled header row may now be reused as
			// a card.
			holder.tvNameRoom.setText("");
			// draw code
			holder.tvPrice.setText(roomCollections.getPrice() + " "
					+ roomCollections.getCurrency());
			// The price above joins price and currency with one space; for example, 500 and "USD"
			// give "500 USD".
			holder.btnSection.setText(roomCollections.getName_section());
			// Opens the section screen for this gift's tid and section name, adding the contact id
			// and geo from the search options.
			holder.btnSection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					SearchOptionsActivity SOactivity = new SearchOptionsActivity();
					Intent intent = new Intent(context,
							SectionActivity.class);
					intent.putExtra("tid", roomCollections.getTid());
					intent.putExtra("section_name", roomCollections.getName_section());
					intent.putExtra("contacts_id",
							SOactivity.getIdContacts());
					intent.putExtra("geo", SOactivity.getGeo());
					context.startActivity(intent);
				}
			});
			// The placeholder drawable shows until the gift image is loaded into this row's
			// ImageView.
			ImageLoader.getInstance(context).DisplayImage(
					roomCollections.getImage(), R.drawable.pre_dowload_pic,
					holder.ivUrl);
			// The dialog's first button adds the gift as a question and its second adds it to a
			// collection. A single ApiClient created per click serves both.
			holder.btnSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					final ApiClient api = new ApiClient(context);
					final CustomDialog customDialog = new CustomDialog(context,
							R.string.tittle_add_question_remove_from_collection,
							R.string.add_question, R.string.add_to_collection,
							0, 0);
					customDialog
							.setOnCustomDialogResult(new CustomDialog.OnCustomDialogResult() {
								@Override
								public void button1() {
									// Not cancelable, so it stays up until the reply or error
									// callback dismisses it; both dismiss it before anything else.
									final ProgressDialog pd = ProgressDialog
											.show(context, "",
													"Добавление вопроса", true,
													false);
									SearchOptionsActivity SOactivity = new SearchOptionsActivity();
									int contacts_id = SOactivity
											.getIdContacts();
									int sex = SOactivity.getIdSex();
									int age = SOactivity.getIdAge();
									api.addQuestion(
											roomCollections.getNid(),
											contacts_id,
											sex,
											age,
											new ApiClient.ApiCallback<AddQuestionResponse>() {
												@Override
												public void response(
														AddQuestionResponse response) {
													pd.dismiss();
													// On ok, the question built by the server goes to
													// the host's question list. Otherwise the server
													// message is shown.
													if ("ok"
															.equals(response
																	.getStatus())) {
														context.addItemToQuestionAdapter(response
																.getQuestion());
													} else
														Toast.makeText(
																context,
																"response status: "
																		+ response
																				.getMessage(),
																Toast.LENGTH_LONG)
																.show();
												}

												@Override
												public void error() {
													pd.dismiss();
												}
											});
								}

								@Override
								public void button2() {
									SearchOptionsActivity SOactivity = new SearchOptionsActivity();
									final ProgressDialog pd = ProgressDialog
											.show(context, "",
													"Добавление в коллекцию",
													true, false);
									api.addToCollection(roomCollections.getNid(),
											SOactivity.getIdContacts(), SOactivity
													.getIdSex(), SOactivity
													.getIdAge(),
											new ApiClient.ApiCallback<AddInCollectionResponse>() {
												@Override
												public void response(
														AddInCollectionResponse response) {
													// Dismissed first, so the progress dialog closes no
													// matter what the counter updates below do.
													pd.dismiss();
													// The counters are incremented on an ok response.
													// Any exception from them is swallowed so the
													// status check below still runs.
													if ("ok".equals(response.getStatus())) try {
														SelectPeopleActivity
																.setFullCollection(SelectPeopleActivity
																		.getFullCollection() + 1);
														ContactsFragment
																.addCollectionCount();
														SearchOptionsActivity
																.setCountIntCollection(SearchOptionsActivity
																		.getCountIntCollection() + 1);
													} catch (Exception e) {
													}
													// Only the gift returned by the server is added to
													// the collection list; a non-ok reply shows its
													// status instead.
													if ("ok".equals(response
															.getStatus())) {
														context.addItemToCollectionAdapter(response
																.getGift());
													} else {
														Toast.makeText(
																context,
																"response status: "
																		+ response
																				.getStatus(),
																Toast.LENGTH_LONG)
																.show();
													}
												}

												@Override
												public void error() {
													pd.dismiss();
												}
											});
								}
							});
					customDialog.show();
				}

			});
			// Tapping the image opens the gift screen with the gift's nid and section name plus
			// the contact id and geo.
			holder.ivUrl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SearchOptionsActivity SOactivity = new SearchOptionsActivity();
					Intent intent = new Intent(context, WindowsGift.class);
					intent.putExtra("contacts_id",
							SOactivity.getIdContacts());
					intent.putExtra("category", roomCollections.getName_section());
					intent.putExtra("geo", SOactivity.getGeo());
					intent.putExtra("nid", roomCollections.getNid());
					context.startActivity(intent);
				}
			});
			// Opens the same gift screen as the image but also passes price and currency. It acts
			// only on ACTION_UP, yet returns true for every event, so the price view consumes all
			// touches, including gestures that never end in ACTION_UP.
			holder.tvPrice.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP: {

						SearchOptionsActivity SOactivity = new SearchOptionsActivity();
						Intent intent = new Intent(context,
								WindowsGift.class);
						intent.putExtra("contacts_id",
								SOactivity.getIdContacts());
						intent.putExtra("category",
								roomCollections.getName_section());
						intent.putExtra("geo", SOactivity.getGeo());
						intent.putExtra("nid", roomCollections.getNid());
						intent.putExtra("price", roomCollections.getPrice());
						intent.putExtra("currency",
								roomCollections.getCurrency());
						context.startActivity(intent);
						break;
					}
					}
					return true;
				}
			});
			// Counts get their sign with no space; for example, 4 and 2 show as "+4" and "-2".
			holder.positive.setText("+" + roomCollections.getPositive());
			holder.negative.setText("-" + roomCollections.getNegative());
		}
		return rowView;
	}

}
