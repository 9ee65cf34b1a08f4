package tut.nahodimpodarki.ru.views;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog for a gift description. Only its type is used: the screens keep a field of it that
 * nothing sets.
 */
public class DiscriptionWGDialog extends Dialog {

    public DiscriptionWGDialog(Context context) {
        super(context);
    }
}
