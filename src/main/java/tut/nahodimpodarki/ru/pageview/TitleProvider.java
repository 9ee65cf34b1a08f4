package tut.nahodimpodarki.ru.pageview;

/**
 * Provides the titles of the pages of a {@link android.support.v4.view.ViewPager}.
 */
public interface TitleProvider 
{
	/** Returns the title of the provided index.
	 * @param index Position index of the title.
	 * @return Title for the provided position.
	 */
	public String getTitle(int index);
}
