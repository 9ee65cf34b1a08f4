/*
 * Builds a two-page swipeable menu: it inflates the menu page and the settings page, wraps them in
 * a PageAdapter and binds a TitlePageIndicator to the ViewPager, starting on the first page. The
 * indicator titles come from the static PageAdapter.titles array, which this screen overwrites
 * with one entry, so any other user of PageAdapter sees the same titles.
 */
package tut.nahodimpodarki.ru;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import tut.nahodimpodarki.ru.adapters.PageAdapter;
import tut.nahodimpodarki.ru.pageview.TitlePageIndicator;

public class MenuSettingsActivity extends Activity {
	private TitlePageIndicator indicator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_menu_settings);
		PageAdapter.titles = new String[]{"Меню"};
		LayoutInflater inflater = LayoutInflater.from(this);
		List<View> views=new ArrayList<View>();
		View page = inflater.inflate(R.layout.page_menu, null);
				AQuery aq;
				aq = new AQuery(page);
				// The menu page's main_screen view opens MainScreenActivity; the settings page
				// gets no click handlers here.
				aq.id(R.id.main_screen).clicked(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(new Intent(MenuSettingsActivity.this, MainScreenActivity.class));
					}
				});
		
		
		views.add(page);
		
		page = inflater.inflate(R.layout.page_settings, null);
		views.add(page);
		
		PageAdapter mAdapter = new PageAdapter(views);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (TitlePageIndicator) findViewById(R.id.indicator);
        pager.setAdapter(mAdapter);
        indicator.setViewPager(pager);
		indicator.setCurrentItem(0);
	}
}
