package tut.nahodimpodarki.ru;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import tut.nahodimpodarki.ru.fragments.ContactsFragment;

/**
 * The collection by contacts: the contacts list of the "Контакты" tab on a screen of its own,
 * from which a contact's collection opens.
 */
public class ContactsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_collection);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.ll1, new ContactsFragment()).commit();
        }
    }
}
