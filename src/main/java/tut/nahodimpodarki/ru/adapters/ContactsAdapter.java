/*
 * Shows a list of Dates objects in li_date rows and fills only each row's description text. A new
 * row has its text views found once and stored in a ViewHolder as the row tag, and a recycled row
 * reuses that holder.
 */
package tut.nahodimpodarki.ru.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.data.Dates;

public class ContactsAdapter extends ArrayAdapter<Dates> {

	public ListView list;
    private List<Dates> dates;
    private Activity context;

	public ContactsAdapter(Activity context, List<Dates> dates) {
		super(context, R.layout.li_date, dates);
		this.dates = dates;
        this.context = context;
	}

	public class ViewHolder {
		public TextView month, dateD, dateM, description, days;
	}

	public View getView(int position, View view, ViewGroup parent) {

		    View rowView = view;

		    // Views are looked up only when a row is first inflated; a recycled row already
		    // carries its ViewHolder tag, so the getTag below works in both cases.
		    if (rowView == null) {
		      LayoutInflater inflater = context.getLayoutInflater();
		      rowView = inflater.inflate(R.layout.li_date, null, true);
		      
		      final ViewHolder viewHolder = new ViewHolder();
		      viewHolder.dateD = (TextView) rowView.findViewById(R.id.tvDateDay);
		      viewHolder.dateM = (TextView) rowView.findViewById(R.id.tvDateMon);
		      viewHolder.description = (TextView) rowView.findViewById(R.id.tvDateDescription); 
		      viewHolder.days = (TextView) rowView.findViewById(R.id.btnFrendCount);  
		      
		      rowView.setTag(viewHolder);
		    }
			ViewHolder holder = (ViewHolder) rowView.getTag();
			Dates dates = getItem(position);
		   // Only the description is rebound per position; the other holder fields are looked up
		   // but not written here.
		   holder.description.setText(dates.getdDescription());
		    
		    return rowView;
	}

}
