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


public class SexAgeTest extends AppTestBase {

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aSexAndAgeOrAGroupOpensTheSearchWithThePricesOfTheGeo() throws Exception {
        SelectPeopleActivity tabs = openPeople(R.id.gifts_search);
        waitFor("the tab", () -> tabs.findViewById(R.id.spinner) != null);
        Spinner spinner = (Spinner) tabs.findViewById(R.id.spinner);
        int spb = -1;
        for (int i = 0; i < spinner.getCount(); i++) {
            if ("Санкт-Петербург".equals(spinner.getItemAtPosition(i))) spb = i;
        }
        spinner.setSelection(spb);
        shadowOf(Looper.getMainLooper()).idle();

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
