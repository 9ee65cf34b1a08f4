/*
 * Shows a title-less dialog on a transparent window with four buttons. onCreate routes every
 * button to onClick, which turns the tapped id into a kind from 1 to 4, closes the dialog, and
 * only then calls the listener set beforehand.
 */
package tut.nahodimpodarki.ru.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import tut.nahodimpodarki.ru.R;

/**
 * Offers the four ways to open the collection: 1 everyone's, 2 by contacts, 3 mine, 4 with the
 * questions first. A tap tells the listener the kind and closes the dialog.
 */
public class CollectionSelectDialog extends Dialog implements View.OnClickListener {

    public interface CollectionTypeListener {
        public void onCollectionTypeSelect(Integer type);
    }

    private CollectionTypeListener collectionTypeListener;

    public CollectionSelectDialog(Context context) {
        super(context);
        // A transparent window background leaves only the layout's own drawing visible, instead of
        // the dialog's default frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The listener may be null; the dialog then only closes.
     */
    public void setCollectionTypeListener(CollectionTypeListener collectionTypeListener) {
        this.collectionTypeListener = collectionTypeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android accepts a window feature only before content is set, so this call has to come
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dg_select_collection);

        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);
        findViewById(R.id.button4).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Starts at 1, so button1, or any id outside the switch, gives kind 1; a tap on button3
        // gives 3.
        int type = 1;
        switch (v.getId()) {
            case R.id.button2:
                type = 2;
                break;
            case R.id.button3:
                type = 3;
                break;
            case R.id.button4:
                type = 4;
                break;
        }
        // Closing comes first, so when the listener acts the dialog is already dismissed.
        dismiss();
        if (collectionTypeListener != null) {
            collectionTypeListener.onCollectionTypeSelect(type);
        }
    }
}
