/*
 * Binds each SortCollectionContacts item to a row of li_sort_sollection_contacts that shows its
 * getTypeSort text, and reuses inflated rows through a ViewHolder kept in the row's tag.
 */
package tut.nahodimpodarki.ru.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.data.SortCollectionContacts;

public class SortCollectionContactsAdapters extends ArrayAdapter<SortCollectionContacts> {

    private final Activity context;
    private final List<SortCollectionContacts> values;


    public SortCollectionContactsAdapters(Activity context, List<SortCollectionContacts> values) {
        super(context, R.layout.li_sort_sollection_contacts, values);
        this.values = values;
        this.context = context;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        ViewHolder holder;
        // Only a fresh row is inflated and searched for its TextView; a recycled row takes the
        // holder from its tag instead.
        if (rowView == null) {
            rowView = context.getLayoutInflater().inflate(R.layout.li_sort_sollection_contacts, null, true);
            holder = new ViewHolder();

            holder.tvTypeSort = (TextView) rowView.findViewById(R.id.tvTypeSort);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        final SortCollectionContacts sortCollectionContacts = getItem(position);

        // The text is set on every bind, so a recycled row shows the current item and not the one
        // it showed before.
        holder.tvTypeSort.setText(sortCollectionContacts.getTypeSort());
        return rowView;
    }

    /**
     * Holds the row's looked-up views so that binds of a recycled row avoid repeated findViewById
     * calls.
     */
    public class ViewHolder {
        public RelativeLayout rlSort;
        public TextView tvTypeSort;
    }


}
