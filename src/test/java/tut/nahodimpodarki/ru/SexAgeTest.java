package tut.nahodimpodarki.ru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import tut.nahodimpodarki.ru.fragments.ContactsFragment;

public class SexAgeTest extends AppTestBase {

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** As before the contacts tab has had its reply: it has read no geolist yet. */
    private static void contactsTabNotRun() throws Exception {
        Field geolist = ContactsFragment.class.getDeclaredField("geolist");
        geolist.setAccessible(true);
        geolist.set(null, null);
    }

    @Test
    public void aSexAndAgeOrAGroupOpensTheSearchWithThePricesOfTheGeo() throws Exception {
        Intent menu = signIn();
        open(MainScreenActivity.class, menu).findViewById(R.id.gifts_search).performClick();
        SelectPeopleActivity tabs = open(SelectPeopleActivity.class, waitForStarted(SelectPeopleActivity.class));
        waitFor("the tab", () -> tabs.findViewById(R.id.spinner) != null);
        Spinner spinner = (Spinner) tabs.findViewById(R.id.spinner);
        int spb = -1;
        for (int i = 0; i < spinner.getCount(); i++) {
            if ("Санкт-Петербург".equals(spinner.getItemAtPosition(i))) spb = i;
        }
        spinner.setSelection(spb);
        shadowOf(Looper.getMainLooper()).idle();

        contactsTabNotRun();
        tabs.findViewById(R.id.btnFemale18_25).performClick();
        Intent search = started();
        assertEquals("SelectPeople", search.getStringExtra("type"));
        assertEquals(1, search.getIntExtra("idSex", -1));
        assertEquals(2285, search.getIntExtra("idAge", -1));
        assertEquals(1812, search.getIntExtra("geo", -1));
        assertArrayEquals(new int[] {300, 15000, 100}, search.getIntArrayExtra("priceAndStep"));
        SearchOptionsActivity options = open(SearchOptionsActivity.class, search);
        assertEquals("Девушка 18 - 25", ((TextView) options.findViewById(R.id.tvTitle)).getText().toString());

        tabs.findViewById(R.id.btnToddlers).performClick();
        Intent group = started();
        assertEquals(2, group.getIntExtra("idSex", -1));
        assertEquals(MainActivity.TODDLERS, group.getIntExtra("idAge", 0));
        options = open(SearchOptionsActivity.class, group);
        assertEquals("Малышу", ((TextView) options.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.INVISIBLE, options.findViewById(R.id.btnSave).getVisibility());
    }
}
