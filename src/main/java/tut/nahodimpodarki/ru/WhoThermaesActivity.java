/*
 * Shows a one-page ViewPager holding a list of Thermaes items for the sex chosen by the "idSex"
 * intent extra: 0 selects the male list and 1 the female list. The lists come from the database
 * through the static cache in getThermaes. The single page title is set through PageAdapter's
 * static titles field before the adapter is built. Any other extra value, including a missing one,
 * leaves the pager with no pages.
 */
package tut.nahodimpodarki.ru;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import tut.nahodimpodarki.ru.adapters.PageAdapter;
import tut.nahodimpodarki.ru.adapters.ThermaesAdapter;
import tut.nahodimpodarki.ru.data.Thermaes;
import tut.nahodimpodarki.ru.db.DBConnector;
import tut.nahodimpodarki.ru.pageview.TitlePageIndicator;

public class WhoThermaesActivity extends Activity {
    private TitlePageIndicator indicator;
    private ListView lvMale;
    private ListView lvFemale;
    private int idSex;
    private ThermaesAdapter mAdapter;
    public static final int FEMALE = 1648;
    public static final int MALE = 1649;
    /**
     * Static caches, each filled on its first request and never reloaded, so database changes made
     * after that first load are not shown while the process lives.
     */
    private static List<Thermaes> thermaesMale;
    private static List<Thermaes> thermaesFemale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_who_thermaes);

        LayoutInflater inflater = LayoutInflater.from(this);
        List<View> views = new ArrayList<View>();

        // Defaults to -1 when the extra is missing, which matches neither branch.
        idSex = getIntent().getIntExtra("idSex", -1);
        if (idSex == 0) {
            PageAdapter.titles = new String[]{"Мужской"};
            View pageMale = inflater.inflate(R.layout.page_male_thermaes, null);
            views.add(pageMale);

            lvMale = (ListView) pageMale.findViewById(R.id.lvMale);
            mAdapter = new ThermaesAdapter(this, getThermaes(getApplicationContext(), MALE));
            lvMale.setAdapter(mAdapter);
        } else if (idSex == 1) {
            PageAdapter.titles = new String[]{"Женский"};
            View pageFemale = inflater.inflate(R.layout.page_female_thermaes, null);
            views.add(pageFemale);

            lvFemale = (ListView) pageFemale.findViewById(R.id.lvFemale);
            mAdapter = new ThermaesAdapter(this, getThermaes(getApplicationContext(), FEMALE));
            lvFemale.setAdapter(mAdapter);
        }

        PageAdapter pagerAdapter = new PageAdapter(views);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (TitlePageIndicator) findViewById(R.id.indicator);

        pager.setAdapter(pagerAdapter);

        //вариант с ужатыми заголовками
        indicator.setTextSize(14);
        indicator.setFooterLineHeight(0);
        indicator.setFooterIndicatorHeight(0);

        // Linked only after the pager has its adapter, and the indicator is set to the first and
        // only page.
        indicator.setViewPager(pager);
        indicator.setCurrentItem(0);
    }


    /**
     * Any id other than MALE uses the female cache. For example, an id of 0 loads getAllTermaes(0)
     * into thermaesFemale, and later FEMALE calls then return that same list.
     */
    public static List<Thermaes> getThermaes(Context context, int idSex){
        List<Thermaes> retThermaes;
        if(idSex == MALE) {
            if (thermaesMale == null) {
                thermaesMale = DBConnector.getInstance(context).getAllTermaes(idSex);
            }
            retThermaes = thermaesMale;
        } else {
            if(thermaesFemale ==  null) {
                thermaesFemale = DBConnector.getInstance(context).getAllTermaes(idSex);
            }
            retThermaes = thermaesFemale;
        }
        return retThermaes;
    }
}
