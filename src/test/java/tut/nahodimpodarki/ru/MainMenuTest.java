/*
 * Drives the main menu and the settings pager, clicking views and reading the intent each click
 * starts. clickAndGetStarted clicks a view and then takes the next started intent from the
 * activity's shadow, so each assertion checks the intent that click produced. Both tests start
 * from the intent that signIn returns, and they check that the menu passes its extras on
 * unchanged.
 */
package tut.nahodimpodarki.ru;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;

import tut.nahodimpodarki.ru.pageview.TitlePageIndicator;
import tut.nahodimpodarki.ru.pageview.TitleProvider;

public class MainMenuTest extends AppTestBase {

    /**
     * getNextStartedActivity removes the oldest intent from the shadow's queue, so an intent that
     * an earlier click started and nobody read would come back here instead.
     */
    private static Intent clickAndGetStarted(Activity activity, View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Each section opens the people screen on its tab with the main menu's extras; site opens the site. */
    @Test
    public void menuOpensTheSectionsAndTheSite() {
        Intent signedIn = signIn();
        MainScreenActivity menu = open(MainScreenActivity.class, signedIn);
        assertEquals(View.GONE, menu.findViewById(R.id.progressBar).getVisibility());

        // Each pair is a menu button id and the tab index the people screen should open on. For
        // example, gifts_for_friends and shoping both expect tab 2, and only shoping also sets
        // searchForMe.
        int[][] tabs = {{R.id.gifts_search, 1}, {R.id.gifts_for_friends, 2}, {R.id.advices, 0}, {R.id.shoping, 2}};
        for (int[] tab : tabs) {
            Intent people = clickAndGetStarted(menu, menu.findViewById(tab[0]));
            assertEquals(SelectPeopleActivity.class.getName(), people.getComponent().getClassName());
            assertEquals(tab[1], people.getIntExtra("fragmentId", -1));
            assertEquals(tab[0] == R.id.shoping, people.getBooleanExtra("searchForMe", false));
            // The two sides use different defaults (-1 and -2), so a missing extra fails the check
            // instead of matching by chance.
            assertEquals(signedIn.getIntExtra("default_geo", -1), people.getIntExtra("default_geo", -2));
            assertEquals(signedIn.getIntExtra("count_in_collection", -1), people.getIntExtra("count_in_collection", -2));
            assertEquals(signedIn.getStringExtra("geolist"), people.getStringExtra("geolist"));
        }
        Intent site = clickAndGetStarted(menu, menu.findViewById(R.id.site));
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.gifts-site.example", site.getDataString());
    }

    /** The pager shows the menu and settings pages under the title strip; main_screen reopens the menu with its last data. */
    @Test
    public void menuPagerPagesAndOpensTheMainMenu() {
        Intent signedIn = signIn();
        // The menu is opened with the signed-in extras before the settings screen, which itself
        // gets an empty intent.
        open(MainScreenActivity.class, signedIn);
        MenuSettingsActivity pages = open(MenuSettingsActivity.class, new Intent());
        ViewPager pager = (ViewPager) pages.findViewById(R.id.viewpager);
        TitlePageIndicator indicator = (TitlePageIndicator) pages.findViewById(R.id.indicator);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Меню", ((TitleProvider) pager.getAdapter()).getTitle(0));
        pager.setCurrentItem(1);
        // mCurrentPage is read straight from the indicator to check that it followed the pager's
        // move to page 1.
        assertEquals(1, indicator.mCurrentPage);

        Intent main = clickAndGetStarted(pages, pages.findViewById(R.id.main_screen));
        assertEquals(MainScreenActivity.class.getName(), main.getComponent().getClassName());
        MainScreenActivity menu = open(MainScreenActivity.class, main);
        // The reopened menu is checked through one more section click, whose intent must carry the
        // geo data from sign-in.
        Intent people = clickAndGetStarted(menu, menu.findViewById(R.id.gifts_search));
        assertEquals(signedIn.getStringExtra("geolist"), people.getStringExtra("geolist"));
        assertEquals(signedIn.getIntExtra("default_geo", -1), people.getIntExtra("default_geo", -2));
    }
}
