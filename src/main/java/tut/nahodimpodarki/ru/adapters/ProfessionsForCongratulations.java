/*
 * Shows professions as rows of up to three buttons, and a tap on any visible button opens
 * CongratulationsActivity. getView fills a recycled row from the Professions item at its position
 * and shows a button only when its name is non-empty. Unlike ProfessionsAdapter, it neither colors
 * the buttons nor changes any selection.
 */
package tut.nahodimpodarki.ru.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.List;

import tut.nahodimpodarki.ru.CongratulationsActivity;
import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.SearchOptionsActivity;
import tut.nahodimpodarki.ru.data.Professions;

public class ProfessionsForCongratulations extends ArrayAdapter<Professions> {
    /**
     * Hosting screen: it supplies the layout inflater and starts CongratulationsActivity when a
     * button is tapped.
     */
    private Activity context;
    private SearchOptionsActivity mSearchOptionsActivity;

    public ProfessionsForCongratulations(Activity context, List<Professions> values) {
        super(context, R.layout.li_thermaes, values);
        this.context = context;
        this.mSearchOptionsActivity = new SearchOptionsActivity();
    }

    /**
     * Holds the three buttons of an inflated row in its tag, so recycled rows skip the
     * findViewById lookups.
     */
    static class ViewHolder {
        public Button btnOne;
        public Button btnTwo;
        public Button btnThree;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // reuse views
        View rowView = convertView;
        ViewHolder viewHolder;
        // Fresh rows start with every button hidden; the checks below reveal only the ones that
        // have a name.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.li_thermaes, null, true);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.btnOne = (Button) rowView.findViewById(R.id.btnOne);
            viewHolder.btnOne.setVisibility(View.INVISIBLE);

            viewHolder.btnTwo = (Button) rowView.findViewById(R.id.btnTwo);
            viewHolder.btnTwo.setVisibility(View.INVISIBLE);

            viewHolder.btnThree = (Button) rowView.findViewById(R.id.btnThree);
            viewHolder.btnThree.setVisibility(View.INVISIBLE);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Each name getter must return non-null, since toString() is called on it before the empty
        // comparison.
        final Professions professions = getItem(position);
        if (!professions.getNameOne().toString().equals("")) {
            viewHolder.btnOne.setText(professions.getNameOne());
            viewHolder.btnOne.setVisibility(View.VISIBLE);
        }
        // Empty second and third names hide their buttons, so a reused row drops the labels of the
        // item it showed before.
        if (!professions.getNameTwo().toString().equals("")) {
            viewHolder.btnTwo.setText(professions.getNameTwo());
            viewHolder.btnTwo.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnTwo.setVisibility(View.INVISIBLE);
        }
        if (!professions.getNameThree().toString().equals("")) {
            viewHolder.btnThree.setText(professions.getNameThree());
            viewHolder.btnThree.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnThree.setVisibility(View.INVISIBLE);
        }
        // All three buttons start the same activity with no extras, so the tapped profession is
        // not passed on and the listeners never read the item.
        viewHolder.btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, CongratulationsActivity.class));
            }
        });
        viewHolder.btnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, CongratulationsActivity.class));
            }
        });
        viewHolder.btnThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, CongratulationsActivity.class));
            }
        });

        return rowView;
    }

}
