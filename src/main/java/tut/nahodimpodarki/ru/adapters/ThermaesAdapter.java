/*
 * Shows Thermaes items as rows of up to three buttons, each labelled with one of the item's names;
 * a button with an empty name stays invisible. The button whose name equals the current
 * getWhomThermaes value is drawn in WhiteColor, and the others in yellowColor. A tap on a button
 * toggles the selection on the adapter's SearchOptionsActivity instance, either taking that name
 * and its id or resetting to "Кому" and 0, and then finishes the hosting activity.
 */
package tut.nahodimpodarki.ru.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.List;

import tut.nahodimpodarki.ru.MainActivity;
import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.SearchOptionsActivity;
import tut.nahodimpodarki.ru.data.Thermaes;

public class ThermaesAdapter extends ArrayAdapter<Thermaes> {
    private final Activity context;
    private SearchOptionsActivity mSearchOptionsActivity;

    public ThermaesAdapter(Activity context, List<Thermaes> values) {
        super(context, R.layout.li_thermaes, values);
        this.context = context;
        mSearchOptionsActivity = new SearchOptionsActivity();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;
        if (rowView == null) {
            rowView = context.getLayoutInflater().inflate(R.layout.li_thermaes, null, true);
            holder = new ViewHolder();
            holder.btnOne = (Button) rowView.findViewById(R.id.btnOne);
            // A fresh row starts with all three buttons invisible, and the bind step below shows
            // only the ones that have a non-empty name.
            holder.btnOne.setVisibility(View.INVISIBLE);
            holder.btnTwo = (Button) rowView.findViewById(R.id.btnTwo);
            holder.btnTwo.setVisibility(View.INVISIBLE);
            holder.btnThree = (Button) rowView.findViewById(R.id.btnThree);
            holder.btnThree.setVisibility(View.INVISIBLE);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        final Thermaes thermaes = getItem(position);

        // A recycled row may still show buttons of a previous item, so empty names hide them again
        if (!thermaes.getNameOne().toString().equals("")) {
            holder.btnOne.setText(thermaes.getNameOne());
            holder.btnOne.setVisibility(View.VISIBLE);
            // If getWhomThermaes returns "X" and nameOne is "X", setColorButton returns the white
            // colour and the current choice stands out; any other name gets yellow.
            holder.btnOne.setTextColor(setColorButton(mSearchOptionsActivity.getWhomThermaes(), thermaes.getNameOne()));
        } else {
            // INVISIBLE keeps the button's space in the layout, so the remaining buttons stay
            // where they are instead of shifting.
            holder.btnOne.setVisibility(View.INVISIBLE);
        }
        if (!thermaes.getNameTwo().toString().equals("")) {
            holder.btnTwo.setText(thermaes.getNameTwo());
            holder.btnTwo.setVisibility(View.VISIBLE);
            holder.btnTwo.setTextColor(setColorButton(mSearchOptionsActivity.getWhomThermaes(), thermaes.getNameTwo()));
        } else {
            holder.btnTwo.setVisibility(View.INVISIBLE);
        }
        if (!thermaes.getNameThree().toString().equals("")) {
            holder.btnThree.setText(thermaes.getNameThree());
            holder.btnThree.setVisibility(View.VISIBLE);
            holder.btnThree.setTextColor(setColorButton(mSearchOptionsActivity.getWhomThermaes(), thermaes.getNameThree()));
        } else {
            holder.btnThree.setVisibility(View.INVISIBLE);
        }

        // Each listener captures this bind's thermaes, so it writes the name and id of the item
        // the row now shows.
        holder.btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap works as a toggle. If "A" (id 5) is not selected, the tap stores "A" and
                // 5. If "A" is already selected, the tap resets the selection to the placeholder
                // "Кому" with id 0.
                if (!thermaes.getNameOne().equals(mSearchOptionsActivity.getWhomThermaes())) {
                    mSearchOptionsActivity.setWhomThermaes(thermaes.getNameOne());
                    mSearchOptionsActivity.setIdThermaes(thermaes.getIdOne());
                } else {
                    mSearchOptionsActivity.setWhomThermaes("Кому");
                    mSearchOptionsActivity.setIdThermaes(0);
                }

                // The hosting activity is closed after every tap, whether the tap selected a name
                // or cleared the selection.
                context.finish();
            }
        });

        holder.btnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!thermaes.getNameTwo().equals(mSearchOptionsActivity.getWhomThermaes())) {
                    mSearchOptionsActivity.setWhomThermaes(thermaes.getNameTwo());
                    mSearchOptionsActivity.setIdThermaes(thermaes.getIdTwo());
                } else {
                    mSearchOptionsActivity.setWhomThermaes("Кому");
                    mSearchOptionsActivity.setIdThermaes(0);
                }
                context.finish();
            }
        });

        holder.btnThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!thermaes.getNameThree().equals(mSearchOptionsActivity.getWhomThermaes())) {
                    mSearchOptionsActivity.setWhomThermaes(thermaes.getNameThree());
                    mSearchOptionsActivity.setIdThermaes(thermaes.getIdThree());
                } else {
                    mSearchOptionsActivity.setWhomThermaes("Кому");
                    mSearchOptionsActivity.setIdThermaes(0);
                }
                context.finish();
            }
        });
        Log.d(MainActivity.TAG, "positionTherereewrew = " + position);
        return rowView;
    }

    /**
     * Returns white only when title is non-null and equal to the name; a null title, meaning
     * nothing is selected, always gives yellow. The colour resources are read as strings and
     * parsed, so they must be in a form Color.parseColor accepts, or it throws
     * IllegalArgumentException.
     */
    private int setColorButton(String title, String thermaes) {
        if (title != null && title.toString().equals(thermaes)) {
            return Color.parseColor(context.getResources().getString(R.color.WhiteColor));
        } else {
            return Color.parseColor(context.getResources().getString(R.color.yellowColor));
        }
    }

    /**
     * Static holder for a row's three buttons, kept in the row's tag so recycled rows skip the
     * lookups.
     */
    static class ViewHolder {
        public Button btnOne;
        public Button btnTwo;
        public Button btnThree;
    }
}
