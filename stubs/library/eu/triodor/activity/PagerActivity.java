// Stand-in for the maker's shared library (eu.triodor), which cannot be had: an activity showing
// fragments as pages of a view pager, with a row of page indicators under it.
package eu.triodor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import eu.triodor.R;

import java.util.ArrayList;
import java.util.List;

public abstract class PagerActivity extends FragmentActivity {

    /**
     * Marks the indicator of the selected page.
     */
    public static class OnPagerPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        private final LinearLayout mIndicators;

        public OnPagerPageChangeListener(LinearLayout indicators) {
            mIndicators = indicators;
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < mIndicators.getChildCount(); i++)
                mIndicators.getChildAt(i).setBackgroundColor(i == position ? Color.DKGRAY : Color.LTGRAY);
        }
    }

    protected ViewPager mViewPager;
    protected LinearLayout mPageIndicators;
    private final List<Fragment> mPages = new ArrayList<Fragment>();

    /** Sets the content view, which holds the pager (id pager) and the indicators (id pageIndicators). */
    protected abstract void setLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mPageIndicators = (LinearLayout) findViewById(R.id.pageIndicators);
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mPages.get(position);
            }

            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public int getItemPosition(Object object) {
                int position = mPages.indexOf(object);
                return position >= 0 ? position : PagerAdapter.POSITION_NONE;
            }
        });
        mViewPager.addOnPageChangeListener(new OnPagerPageChangeListener(mPageIndicators));
    }

    public void addPage(Fragment page) {
        mPages.add(page);
        View indicator = new View(this);
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(size / 2, 0, size / 2, 0);
        mPageIndicators.addView(indicator, params);
        new OnPagerPageChangeListener(mPageIndicators).onPageSelected(mViewPager.getCurrentItem());
        mViewPager.getAdapter().notifyDataSetChanged();
    }

    public void removeAllPages() {
        mPages.clear();
        mPageIndicators.removeAllViews();
        mViewPager.getAdapter().notifyDataSetChanged();
    }
}
