/*
 * Shows the steps of an item as swipeable pages, one fragment page per step, inside a parent
 * PreviewActivity. On creation it reads the item and orientation from the intent extras into
 * mViewData, builds the pages and registers itself in CommonDataContext.activityReferences so
 * other screens can reach it. Each page change is passed on to the parent so it knows the current
 * index. refreshPages later rebuilds the pages from data that a saved edit left in
 * CommonDataContext under TRANSITION_DATA_KEY.
 */
package nl.ralvetec.mobile.sop.activities;

import android.content.Context;
import android.os.Bundle;

import nl.ralvetec.mobile.library.activity.PagerActivity;
import nl.ralvetec.mobile.sop.R;
import nl.ralvetec.mobile.sop.constants.SOPKeys;
import nl.ralvetec.mobile.sop.contexts.CommonDataContext;
import nl.ralvetec.mobile.sop.enums.ItemOperation;
import nl.ralvetec.mobile.sop.fragments.FragmentPage;
import nl.ralvetec.mobile.sop.models.ActivityDataModel;
import nl.ralvetec.mobile.sop.models.StepModel;

@SuppressWarnings("deprecation")
public class PreviewPageIndicatorActivity extends PagerActivity {
    public static final String PREVIEW_PAGE_INDICATOR_ACTIVITY_REFERENCE = "43987534";
    public static final String TRANSITION_DATA_KEY = "123XYZ";

    /**
     * Holds the item being previewed and its orientation; initializeViewData sets it, and
     * setPageData or refreshPages replace its item.
     */
    ViewData mViewData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateEx(Bundle savedInstanceState) {
        // View data must be read first, because addFragmentPages builds nothing while mViewData
        // has no item.
        initializeViewData();
        addFragmentPages();

        CommonDataContext.activityReferences.put(PREVIEW_PAGE_INDICATOR_ACTIVITY_REFERENCE, this);

        // Assumes this activity is embedded in a PreviewActivity parent; the listener casts it on
        // every page change.
        final Context act = getParent();

        mViewPager.setOnPageChangeListener(new eu.triodor.activity.PagerActivity.OnPagerPageChangeListener(mPageIndicators) {
            @Override
            public void onPageSelected(int position) {
                // super keeps the page indicators in step before the parent is told the new index.
                super.onPageSelected(position);

                ((PreviewActivity) act).setPagerIndex(position);
            }

        });
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.preview_page_indicator_activity_layout);
    }

    public void refreshPages() {
        ActivityDataModel transitionData = (ActivityDataModel) CommonDataContext.getTransitionData(TRANSITION_DATA_KEY);

        // Null means no save has stored data since the last refresh, so the current pages are
        // kept.
        if (transitionData != null) {
            mViewData.mActivityData.data = transitionData.data;

            removeAllPages();
            addFragmentPages();

            // Removing the entry makes each stored result apply once; a later call without a new
            // save leaves the pages as they are.
            CommonDataContext.removeTransitionData(TRANSITION_DATA_KEY);
        }
    }

    private void initializeViewData() {
        mViewData = new ViewData();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(SOPKeys.ACTIVITY_DATA)) {
                mViewData.mActivityData = (ActivityDataModel) bundle.getSerializable(SOPKeys.ACTIVITY_DATA);
                // Orientation is only read together with the item; without the item it stays 0.
                mViewData.mOrientation = bundle.getInt(SOPKeys.ACTIVITY_ORIENTATION);
            }
        }
    }

    public void setPageData(ActivityDataModel activityData) {
        // Does not rebuild the pages; the new item is shown only when addFragmentPages next runs.
        mViewData.mActivityData = activityData;
    }

    private void addFragmentPages() {
        if (mViewData.mActivityData != null && mViewData.mActivityData.data != null) {
            for (StepModel stepModel : mViewData.mActivityData.data.steps) {
                // One page per step, in list order, each tagged with the step's order value.
                addPage(FragmentPage.newInstance(stepModel.order, stepModel, PreviewPageIndicatorActivity.this,
                        mViewData.mOrientation));
            }

            Bundle bundle = this.getIntent().getExtras();
            // Returns to the page stored under "LastPageIndex"; Bundle.getInt gives 0 when the key
            // is absent, so the first page is shown.
            mViewPager.setCurrentItem(bundle.getInt("LastPageIndex"));
        }
    }

    private static class ViewData {
        ActivityDataModel mActivityData;
        int mOrientation;

        public void setValues(ActivityDataModel activityDataModel) {
            mActivityData = activityDataModel;

            if (mActivityData.operation == null) {
                mActivityData.operation = ItemOperation.NO_OPERATION;
            }
        }

        public ActivityDataModel getActivityDataModel(boolean copyType) {
            ActivityDataModel value = new ActivityDataModel();

            value.operation = mActivityData.operation;
            value.sopType = mActivityData.sopType;

            if (copyType) {
                value.data = mActivityData.data.clone();
            } else {
                value.data = mActivityData.data;
            }

            return value;
        }

    }
}
