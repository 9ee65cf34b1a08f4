package tut.nahodimpodarki.ru.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tut.nahodimpodarki.ru.pageview.TitleProvider;

/**
 * Pages over views built by the screen, one page per view in list order. The screen sets the
 * static titles before it creates the adapter; each adapter keeps the titles set at its creation,
 * so a screen opened later does not rename the pages of another.
 */
public class PageAdapter extends PagerAdapter implements TitleProvider {

    public static String[] titles;

    private List<View> views;
    private String[] pageTitles;

    public PageAdapter(List<View> views) {
        this.views = views;
        this.pageTitles = titles;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * A page without a title gets "".
     */
    @Override
    public String getTitle(int index) {
        if (pageTitles == null || index >= pageTitles.length || pageTitles[index] == null) {
            return "";
        }
        return pageTitles[index];
    }
}
