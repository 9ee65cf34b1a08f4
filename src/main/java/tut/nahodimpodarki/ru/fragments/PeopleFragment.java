package tut.nahodimpodarki.ru.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import tut.nahodimpodarki.ru.MainActivity;
import tut.nahodimpodarki.ru.R;
import tut.nahodimpodarki.ru.SearchOptionsActivity;
import tut.nahodimpodarki.ru.data.FillAge;
import tut.nahodimpodarki.ru.data.GeoData;
import tut.nahodimpodarki.ru.db.DBConnector;

/**
 * Tab "Пол - Возраст": the user picks whom the gift is for by a sex and age button, or a group,
 * and the region from the geo list; the search options for that person open.
 */
public class PeopleFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Button, then the sex and the age as keys of FillAge (MainActivity's constants).
     */
    private static final int[][] PEOPLE = {
            {R.id.btnFemale2_5, MainActivity.FEMALE, MainActivity.age2_5},
            {R.id.btnFemale6_9, MainActivity.FEMALE, MainActivity.age6_9},
            {R.id.btnFemale10_13, MainActivity.FEMALE, MainActivity.age10_13},
            {R.id.btnFemale14_17, MainActivity.FEMALE, MainActivity.age14_17},
            {R.id.btnFemale18_25, MainActivity.FEMALE, MainActivity.age18_25},
            {R.id.btnFemale25_37, MainActivity.FEMALE, MainActivity.age25_37},
            {R.id.btnFemale38_55, MainActivity.FEMALE, MainActivity.age38_55},
            {R.id.btnFemale56_more, MainActivity.FEMALE, MainActivity.age56_more},
            {R.id.btnMale2_5, MainActivity.MALE, MainActivity.age2_5},
            {R.id.btnMale6_9, MainActivity.MALE, MainActivity.age6_9},
            {R.id.btnMale10_13, MainActivity.MALE, MainActivity.age10_13},
            {R.id.btnMale14_17, MainActivity.MALE, MainActivity.age14_17},
            {R.id.btnMale18_25, MainActivity.MALE, MainActivity.age18_25},
            {R.id.btnMale25_37, MainActivity.MALE, MainActivity.age25_37},
            {R.id.btnMale38_55, MainActivity.MALE, MainActivity.age38_55},
            {R.id.btnMale56_more, MainActivity.MALE, MainActivity.age56_more}
    };

    /**
     * Button, then the title as a key of FillAge and the group, searched as sex 2 with the group
     * as the age.
     */
    private static final int[][] GROUPS = {
            {R.id.btnToddlers, MainActivity.FORTODDLERS, MainActivity.TODDLERS},
            {R.id.btnPets, MainActivity.FORPETS, MainActivity.PETS},
            {R.id.btnGroups, MainActivity.FORGROUPS, MainActivity.GROUPS}
    };

    private static final int GROUP_SEX = 2;

    /**
     * The geo chosen in the list; null until the list has shown one.
     */
    private static Integer geo;
    private static int defaultGeo;

    private FillAge mFillAge;
    private List<GeoData> geoData;

    public static Integer getGeo() {
        return getCurrentGeo();
    }

    /**
     * The geo chosen, or the host's "default_geo" extra until one is.
     */
    public static int getCurrentGeo() {
        return geo != null ? geo : defaultGeo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_people, null);
        mFillAge = new FillAge(getActivity().getApplicationContext());
        defaultGeo = getActivity().getIntent().getIntExtra("default_geo", 0);

        for (int[] people : PEOPLE) {
            view.findViewById(people[0]).setOnClickListener(this);
        }
        for (int[] group : GROUPS) {
            view.findViewById(group[0]).setOnClickListener(this);
        }

        // The geo list is the vocabulary loaded at start-up; the current geo is shown selected.
        geoData = DBConnector.getInstance(getActivity().getApplicationContext()).getGeoData();
        List<String> names = new ArrayList<String>();
        int selection = 0;
        for (int i = 0; i < geoData.size(); i++) {
            names.add(geoData.get(i).getName());
            if (geoData.get(i).getTid() == getCurrentGeo()) {
                selection = i;
            }
        }
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        spinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_geo, names));
        spinner.setSelection(selection);
        spinner.setOnItemSelectedListener(this);
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        geo = geoData.get(position).getTid();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        for (int[] people : PEOPLE) {
            if (people[0] == v.getId()) {
                int idSex = mFillAge.getAgeId(people[1]);
                int idAge = mFillAge.getAgeId(people[2]);
                Intent intent = getSearchOptionsIntent(idSex, idAge);
                // The title reads, for example, "Девушка 18 - 25".
                intent.putExtra("sex", mFillAge.getSexByAgeId(idSex, idAge));
                intent.putExtra("age", mFillAge.getAgeName(people[2]));
                intent.putExtra("like", mFillAge.getAgeName(people[1] == MainActivity.FEMALE ? MainActivity.SHELIKES : MainActivity.HELIKES));
                startActivity(intent);
                return;
            }
        }
        for (int[] group : GROUPS) {
            if (group[0] == v.getId()) {
                // Without the "age" extra the search options hide the person's own sections.
                Intent intent = getSearchOptionsIntent(GROUP_SEX, group[2]);
                intent.putExtra("sex", mFillAge.getAgeName(group[1]));
                startActivity(intent);
                return;
            }
        }
    }

    /**
     * The prices and their step are those of the current geo, read from the host's geolist even
     * when the contacts tab has not read it yet.
     */
    private Intent getSearchOptionsIntent(int idSex, int idAge) {
        int currentGeo = getCurrentGeo();
        ContactsFragment.geolist = getActivity().getIntent().getStringExtra("geolist");
        Intent intent = new Intent(getActivity(), SearchOptionsActivity.class);
        intent.putExtra("type", "SelectPeople");
        intent.putExtra("idSex", idSex);
        intent.putExtra("idAge", idAge);
        intent.putExtra("geo", currentGeo);
        intent.putExtra("priceAndStep", new ContactsFragment().getPriceAndStep(currentGeo));
        intent.putExtra("count_in_collection", getActivity().getIntent().getIntExtra("count_in_collection", 0));
        return intent;
    }
}
