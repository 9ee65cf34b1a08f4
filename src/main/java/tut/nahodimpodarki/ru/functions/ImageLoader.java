package tut.nahodimpodarki.ru.functions;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;

/**
 * Loads pictures from their URLs into image views. AQuery does the download off the main thread
 * and keeps the pictures in its memory and file caches.
 */
public class ImageLoader {

    private static ImageLoader instance;
    private Context context;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Shows the placeholder until the picture arrives, and keeps it when the URL is empty or the
     * download fails.
     */
    public void DisplayImage(String url, int placeholderRes, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholderRes);
            return;
        }
        AQuery aq = new AQuery(context);
        aq.id(imageView).image(url, true, true, 0, placeholderRes, aq.getCachedImage(placeholderRes), 0);
    }

    /**
     * Empties the memory cache and the files of the file cache.
     */
    public void clearCache() {
        BitmapAjaxCallback.clearCache();
        AQUtility.cleanCacheAsync(context, 0, 0);
    }
}
