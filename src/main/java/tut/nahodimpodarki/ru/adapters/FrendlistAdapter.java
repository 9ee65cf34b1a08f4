/*
 * Shows a list of SearchParam contacts in li_friendlist rows and forwards taps on a row's photo,
 * search options area and count button to a LeftCenterRightListener as left, center and right. The
 * backing list is reordered in place so that contacts with an age above 0 come first, once in the
 * constructor and again on every notifyDataSetChanged, and getItem follows that order.
 * changeSexAge edits one contact by id and triggers that reorder and redraw, while update swaps a
 * contact object without either. Each bound row shows the name, next event value, collection count
 * and a sex/age label, with a darker background when the label is empty.
 */
package tut.nahodimpodarki.ru.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import tut.nahodimpodarki.ru.Config;
import tut.nahodimpodarki.ru.MainActivity;
import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.data.FillAge;
import tut.nahodimpodarki.ru.data.SearchParam;

public class FrendlistAdapter extends ArrayAdapter<SearchParam> {

    private Activity context;
	public ListView list;
	/**
	 * Must be set through setLeftCenterRightListener before any row is tapped, since the click
	 * handlers call it directly.
	 */
	private LeftCenterRightListener listener;
	/**
	 * The same list passed to the superclass, so reordering or replacing entries here changes what
	 * the adapter displays.
	 */
	private List<SearchParam> values;
	public ImageButton btnArrowUp;
 

	public FrendlistAdapter(Activity context,
			List<SearchParam> searchParam) {
		super(context, R.layout.li_friendlist, searchParam);
		this.values = searchParam;
		this.context = context;

        updateOrderOfElements();
	}

    /**
     * A stable partition that walks the list once and moves each contact with an age above 0 to
     * lastIndex, the end of the block already moved. For example, ages [0, 5, 0, 3] become [5, 3,
     * 0, 0]: 5 moves to index 0, then 3 moves to index 1. After a remove and insert, index i holds
     * the element that was at i-1, which was already visited, so no element is skipped.
     */
    private void updateOrderOfElements() {
        int lastIndex = 0;
        for (int i = 0; i < values.size(); i++) {
            SearchParam contact = values.get(i);

            // Contacts with an age set are moved to the top, keeping their order
            if (contact.getsAge() > 0) {
                // This contact is already at the end of the front block, so only the boundary
                // moves.
                if (i == lastIndex) {
                    lastIndex++;
                } else {
                    values.remove(i);
                    values.add(lastIndex, contact);
                    lastIndex++;
                }
            }
        }
    }

    /**
     * Reorders before redrawing, so contacts whose age changed since the last call move into
     * place.
     */
    @Override
    public void notifyDataSetChanged() {
        updateOrderOfElements();

        super.notifyDataSetChanged();
    }

    /**
     * Matches by the numeric value of the contact id, so an id that is not an integer throws
     * NumberFormatException. Only the first match is changed, after which the list is reordered
     * and redrawn; with no match nothing happens.
     */
    public void changeSexAge(int sexId, int ageId, int contactId){

        for (SearchParam searchParam : values){
            if (Integer.parseInt(searchParam.getId()) == (contactId)) {
                searchParam.setsSex(sexId);
                searchParam.setsAge(ageId);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Replaces the first contact with an equal id by the new object, and leaves the list unchanged
     * if there is no match. No reorder or redraw happens until the next notifyDataSetChanged.
     */
    public void update (SearchParam updatedContact) {
        for (int i = 0; i < values.size(); i++) {
            SearchParam item = values.get(i);

            // If item exists then update it
            if (item.getId().equals(updatedContact.getId())) {
                values.set(i, updatedContact);
                break;
            }
        }
    }

	public class ViewHolder {
		public ImageView ivPhoto;
		public Button btnFrendCount;
		public RelativeLayout searcOptions;
		public  TextView name;
        public TextView days;
        public TextView count;
        public TextView sex_age;
	}

	public View getView(int position, View view, ViewGroup parent) {

		View rowView = view;

		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.li_friendlist, null, true);

			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.ivPhoto = (ImageView) rowView.findViewById(R.id.ivPhoto);
			viewHolder.searcOptions = (RelativeLayout) rowView.findViewById(R.id.searcOptions);
			viewHolder.btnFrendCount = (Button) rowView.findViewById(R.id.btnFrendCount);
			viewHolder.name = (TextView) rowView.findViewById(R.id.tvFrendName);
            viewHolder.days = (TextView) rowView.findViewById(R.id.btnFrendDays);
            // count and btnFrendCount are looked up by the same id, so both fields refer to one
            // view.
            viewHolder.count = (TextView) rowView.findViewById(R.id.btnFrendCount);
            viewHolder.sex_age = (TextView) rowView.findViewById(R.id.sex_age);
			
			rowView.setTag(viewHolder);
		}


		final ViewHolder holder = (ViewHolder) rowView.getTag();
		final SearchParam searchParam = getItem(position);

		// Click listeners are set again on every bind so they capture the SearchParam the row
		// shows now, not the one it was inflated for.
		holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                listener.left(searchParam);
	
			}
		});
		
		holder.searcOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                    listener.center(searchParam);

			}
		});
		
		holder.btnFrendCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                 listener.right(searchParam);
			}
		});
		
		Log.i(MainActivity.TAG, searchParam.getName());
		holder.name.setText(searchParam.getName());


        // -1 means there is no value; the view is hidden instead of showing it, and shown again
        // for a value, as a recycled row may have hidden it.
        if(searchParam.getNextEvent() != -1){
            holder.days.setText(""+searchParam.getNextEvent());
            holder.days.setVisibility(View.VISIBLE);
        }
        else {
            holder.days.setVisibility(View.GONE);
        }

        if(searchParam.getCountCollection() != -1){
            holder.count.setText(""+searchParam.getCountCollection());
            holder.count.setVisibility(View.VISIBLE);
        }
        else {
            holder.count.setVisibility(View.GONE);
        }

        FillAge mFillAge = new FillAge(context);
        // An empty or null label gives the row the dark background; both branches set a
        // background, so a recycled row never keeps the other one.
        String sexAgeString = mFillAge.getSexAgeById(searchParam.getsSex(),searchParam.getsAge());
        holder.sex_age.setText(sexAgeString);
        if (TextUtils.isEmpty(sexAgeString)) {
            rowView.setBackgroundResource(R.drawable.frend_bg_dark);
        }else{
            rowView.setBackgroundResource(R.drawable.frend_bg);
        }


		return rowView;
	}

    /**
     * True only when name equals the login stored in Config; a null name throws
     * NullPointerException.
     */
    public boolean isMyInfo(String name) {
        final String myLogin = Config.getConfig(context).getLogin();

        if (name.equals(myLogin)) {
            return true;
        }else{
            return false;
        }
    }


    public void setLeftCenterRightListener(LeftCenterRightListener listener) {
        this.listener = listener;
    }

    public interface LeftCenterRightListener {
        public void left(SearchParam searchParam);

        public void center(SearchParam searchParam);

        public void right(SearchParam searchParam);
    }

}
