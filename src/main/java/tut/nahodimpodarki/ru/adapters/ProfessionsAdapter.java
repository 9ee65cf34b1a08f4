/*
 * Renders professions as rows of up to three buttons each, and lets a tap pick or clear one
 * profession and then close the screen. getView fills a recycled row from the Professions item at
 * that position and shows a button only for a non-empty name. It colors each shown button through
 * setColorButton, comparing the name against the current selection read through a
 * SearchOptionsActivity instance. Each button's listener writes the chosen name and id back
 * through that same instance, then finishes the hosting Activity passed to the constructor.
 */
package tut.nahodimpodarki.ru.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.List;

import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.SearchOptionsActivity;
import tut.nahodimpodarki.ru.data.Professions;

public class ProfessionsAdapter extends ArrayAdapter<Professions> {

    /**
     * Hosting screen: it supplies the layout inflater and the color resources, and it is finished
     * after any button tap.
     */
    private Activity context;
    /**
     * Created once per adapter; the color check in getView and every click listener read and write
     * the profession selection through this one instance.
     */
    private SearchOptionsActivity mSearchOptionsActivity;

    public ProfessionsAdapter(Activity context, List<Professions> values) {
        super(context, R.layout.li_thermaes, values);
        this.context = context;
        this.mSearchOptionsActivity = new SearchOptionsActivity();
    }

    /**
     * Caches the three buttons of an inflated row in the row's tag, so recycled rows skip the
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
        // A new row starts with all three buttons hidden; each one is shown below only when its
        // item name is non-empty.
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
            // A recycled row still carries the labels and visibility of the item it showed before,
            // so they are set again below.
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // getNameOne(), getNameTwo() and getNameThree() must not return null, since toString() is
        // called on each before the empty check.
        final Professions professions = getItem(position);
        if (!professions.getNameOne().toString().equals("")) {
            viewHolder.btnOne.setText(professions.getNameOne());
            viewHolder.btnOne.setVisibility(View.VISIBLE);
            viewHolder.btnOne.setTextColor(setColorButton(mSearchOptionsActivity.getProfessionsThermaes(), professions.getNameOne()));
        }
        // An empty second or third name hides its button, so a reused row does not keep the
        // previous item's label visible.
        if (!professions.getNameTwo().toString().equals("")) {
            viewHolder.btnTwo.setText(professions.getNameTwo());
            viewHolder.btnTwo.setVisibility(View.VISIBLE);
            viewHolder.btnTwo.setTextColor(setColorButton(mSearchOptionsActivity.getProfessionsThermaes(), professions.getNameTwo()));
        } else {
            viewHolder.btnTwo.setVisibility(View.INVISIBLE);
        }
        if (!professions.getNameThree().toString().equals("")) {
            viewHolder.btnThree.setText(professions.getNameThree());
            viewHolder.btnThree.setVisibility(View.VISIBLE);
            viewHolder.btnThree.setTextColor(setColorButton(mSearchOptionsActivity.getProfessionsThermaes(), professions.getNameThree()));
        } else {
            viewHolder.btnThree.setVisibility(View.INVISIBLE);
        }
        // Listeners are set on every call, not only at inflation, because the captured professions
        // item changes each time a row is reused.
        viewHolder.btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a name other than the current selection stores that name and its id;
                // tapping the name already selected resets it to the placeholder "Профессия" with
                // id 0. Example: with selection "X", tapping "X" stores "Профессия" and 0, while
                // tapping "Y" stores "Y" and getIdOne().
                if (!professions.getNameOne().equals(mSearchOptionsActivity.getProfessionsThermaes())) {
                    mSearchOptionsActivity.setProfessionsThermaes(professions.getNameOne());
                    mSearchOptionsActivity.setIdProfessions(professions.getIdOne()); // добавляем id профессии
                } else {
                    mSearchOptionsActivity.setProfessionsThermaes("Профессия");
                    mSearchOptionsActivity.setIdProfessions(0);
                }
                // In both branches the hosting activity closes right after the update.
                context.finish();
            }
        });
        viewHolder.btnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the first button, using the second name and getIdTwo().
                if (!professions.getNameTwo().equals(mSearchOptionsActivity.getProfessionsThermaes())) {
                    mSearchOptionsActivity.setProfessionsThermaes(professions.getNameTwo());
                    mSearchOptionsActivity.setIdProfessions(professions.getIdTwo());
                } else {
                    mSearchOptionsActivity.setProfessionsThermaes("Профессия");
                    mSearchOptionsActivity.setIdProfessions(0);
                }
                context.finish();
            }
        });
        viewHolder.btnThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle again, using the third name and getIdThree().
                if (!professions.getNameThree().equals(mSearchOptionsActivity.getProfessionsThermaes())) {
                    mSearchOptionsActivity.setProfessionsThermaes(professions.getNameThree());
                    mSearchOptionsActivity.setIdProfessions(professions.getIdThree());
                } else {
                    mSearchOptionsActivity.setProfessionsThermaes("Профессия");
                    mSearchOptionsActivity.setIdProfessions(0);
                }
                context.finish();
            }
        });

        return rowView;
    }

    /**
     * Returns white when title, the current selection, equals this button's name, and yellow
     * otherwise, including when title is null. Both colors are read from color resources as text
     * and parsed with Color.parseColor, which throws IllegalArgumentException on a string it
     * cannot parse.
     */
    private int setColorButton(String title, String thermaes) {
        int color;
        if (title != null && title.toString().equals(thermaes)) {
            color = android.graphics.Color.parseColor(context.getResources().getString(R.color.WhiteColor));
        } else {
            color = android.graphics.Color.parseColor(context.getResources().getString(R.color.yellowColor));
        }
        return color;
    }
}
