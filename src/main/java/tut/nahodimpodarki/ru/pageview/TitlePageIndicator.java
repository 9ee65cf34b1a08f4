package tut.nahodimpodarki.ru.pageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Strip of page titles bound to a ViewPager. The current page's title is drawn in the middle in the
 * selected colour, with a bar under it, and its neighbours at the sides; a footer line runs under
 * the strip. The titles come from the pager's adapter, which must be a {@link TitleProvider}. A
 * tap on the left or right third of the strip moves the pager one page that way.
 */
public class TitlePageIndicator extends View implements PageIndicator {

    /**
     * Told the position of every page the pager selects.
     */
    public interface ChangePageListener {
        void change(int position);
    }

    /**
     * Page selected in the pager. The screens read it to know which page is shown.
     */
    public int mCurrentPage;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private ChangePageListener mChangePageListener;
    // The page at the left of the pager while it scrolls, and how far the next one has come in.
    private int mScrollPage;
    private float mPageOffset;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    private final Paint mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFooter = new Paint();
    private int mTextColor = Color.GRAY;
    private int mSelectedColor = Color.WHITE;
    private float mFooterLineHeight;
    private float mFooterIndicatorHeight;
    private float mTitlePadding;

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintText.setTextSize(toPixels(TypedValue.COMPLEX_UNIT_SP, 15));
        mFooterLineHeight = toPixels(TypedValue.COMPLEX_UNIT_DIP, 2);
        mFooterIndicatorHeight = toPixels(TypedValue.COMPLEX_UNIT_DIP, 4);
        mTitlePadding = toPixels(TypedValue.COMPLEX_UNIT_DIP, 8);
    }

    private float toPixels(int unit, float value) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    /**
     * Size of the titles, in sp.
     */
    public void setTextSize(float textSize) {
        mPaintText.setTextSize(toPixels(TypedValue.COMPLEX_UNIT_SP, textSize));
        requestLayout();
        invalidate();
    }

    /**
     * Height of the line under the strip, in dp; 0 hides it.
     */
    public void setFooterLineHeight(float footerLineHeight) {
        mFooterLineHeight = toPixels(TypedValue.COMPLEX_UNIT_DIP, footerLineHeight);
        requestLayout();
        invalidate();
    }

    /**
     * Height of the bar under the current title, in dp; 0 hides it.
     */
    public void setFooterIndicatorHeight(float footerIndicatorHeight) {
        mFooterIndicatorHeight = toPixels(TypedValue.COMPLEX_UNIT_DIP, footerIndicatorHeight);
        requestLayout();
        invalidate();
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
        invalidate();
    }

    public void setChangePageListener(ChangePageListener changePageListener) {
        mChangePageListener = changePageListener;
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
        mViewPager = view;
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = mScrollPage = view.getCurrentItem();
        mPageOffset = 0;
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        mCurrentPage = mScrollPage = item;
        mPageOffset = 0;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mScrollPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mScrollPage = position;
            mPageOffset = 0;
        }
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
        if (mChangePageListener != null) {
            mChangePageListener.change(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            Paint.FontMetrics fm = mPaintText.getFontMetrics();
            height = (int) Math.ceil(fm.descent - fm.ascent + 2 * mTitlePadding + mFooterIndicatorHeight
                    + mFooterLineHeight) + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null || mViewPager.getAdapter().getCount() == 0) {
            return;
        }
        TitleProvider provider = (TitleProvider) mViewPager.getAdapter();
        int count = mViewPager.getAdapter().getCount();
        int width = getWidth();
        float half = width / 2f;
        // The title of the page at the pager's centre is the one marked; it moves with a swipe.
        float position = mScrollPage + mPageOffset;
        int selected = Math.min(count - 1, Math.round(position));

        float footerTop = getHeight() - getPaddingBottom() - mFooterLineHeight;
        float baseline = footerTop - mFooterIndicatorHeight - mTitlePadding - mPaintText.getFontMetrics().descent;
        float minLeft = getPaddingLeft() + mTitlePadding;
        float maxRight = width - getPaddingRight() - mTitlePadding;

        String current = title(provider, selected);
        float currentWidth = mPaintText.measureText(current);
        float currentLeft = half + (selected - position) * half - currentWidth / 2;

        for (int i = Math.max(0, selected - 1); i <= Math.min(count - 1, selected + 1); i++) {
            String title = title(provider, i);
            float textWidth = mPaintText.measureText(title);
            float left = half + (i - position) * half - textWidth / 2;
            // Side titles stay whole inside the strip and clear of the current one.
            if (i < selected) {
                left = Math.min(Math.max(left, minLeft), currentLeft - mTitlePadding - textWidth);
            } else if (i > selected) {
                left = Math.max(Math.min(left, maxRight - textWidth), currentLeft + currentWidth + mTitlePadding);
            }
            mPaintText.setColor(i == selected ? mSelectedColor : mTextColor);
            mPaintText.setFakeBoldText(i == selected);
            canvas.drawText(title, left, baseline, mPaintText);
            if (i == selected && mFooterIndicatorHeight > 0) {
                mPaintFooter.setColor(mSelectedColor);
                canvas.drawRect(left, footerTop - mFooterIndicatorHeight, left + textWidth, footerTop, mPaintFooter);
            }
        }
        if (mFooterLineHeight > 0) {
            mPaintFooter.setColor(mTextColor);
            canvas.drawRect(0, footerTop, width, footerTop + mFooterLineHeight, mPaintFooter);
        }
    }

    private String title(TitleProvider provider, int index) {
        String title = provider.getTitle(index);
        return title != null ? title : "";
    }

    /**
     * A tap on the left third shows the previous page, one on the right third the next.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int count = mViewPager.getAdapter().getCount();
            float third = getWidth() / 3f;
            if (event.getX() < third && mCurrentPage > 0) {
                setCurrentItem(mCurrentPage - 1);
            } else if (event.getX() > getWidth() - third && mCurrentPage < count - 1) {
                setCurrentItem(mCurrentPage + 1);
            }
        }
        return true;
    }
}
