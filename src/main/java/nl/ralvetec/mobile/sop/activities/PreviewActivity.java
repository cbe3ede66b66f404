package nl.ralvetec.mobile.sop.activities;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.ralvetec.mobile.library.activity.BaseActivity;
import nl.ralvetec.mobile.sop.R;
import nl.ralvetec.mobile.sop.SOPApplication;
import nl.ralvetec.mobile.sop.constants.ActivityCodes;
import nl.ralvetec.mobile.sop.constants.SOPKeys;
import nl.ralvetec.mobile.sop.data.SOPData;
import nl.ralvetec.mobile.sop.enums.ItemOperation;
import nl.ralvetec.mobile.sop.enums.SOPTypes;
import nl.ralvetec.mobile.sop.listeners.CopyAsOnClickListener;
import nl.ralvetec.mobile.sop.models.ActivityDataModel;
import nl.ralvetec.mobile.sop.models.ItemModel;
import nl.ralvetec.mobile.sop.security.AuthorizationChecker;

/**
 * Activity responsible for launching stepsactivity if neccessary, Reading data if neccessary, manipulating data if neccessary, etc
 *
 */
public class PreviewActivity extends BaseActivity {

    /**
     * Shows an SOP item's steps in an embedded PreviewPageIndicatorActivity. The item comes either
     * from the "activityData" extra or is loaded by "APP_EXTRA_SOP_ID".
     */
    public PreviewActivity() {
    }

    ViewData mViewData;
    /**
     * The pager page to reopen on, sent to every new pager so rebuilding after rotation or a
     * result keeps the position. It is updated through setPagerIndex.
     */
    int mPagerActivityPageIndex = 0;


    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateEx(Bundle savedInstanceState) {
        //Set contet view
        setContentView(R.layout.preview_activity_layout);

        //Initialize ViewData (dynamic data, currently shown)
        initializeViewData();

        //Initialize navigation bar
        // add buttons
        initializeNavigationBar();

        //Initialize pages
        if (Extras.containsKey("APP_EXTRA_SOP_ID")) {
            // This flag is set only on the load-by-id path.
            Extras.putBoolean("DESTROY_ON_CLOSE", true);
            int itemId = Extras.getInt("APP_EXTRA_SOP_ID");
            GetSOPItemTask itemTask = new GetSOPItemTask();
            itemTask.execute(itemId);
        } else
            //Initialize pages
            initializePager();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A returned model replaces the shown data and rebuilds the
        // title and pager. Without a model, only the pending operation is reset.
        if (resultCode == Activity.RESULT_OK) {
            ActivityDataModel model = (ActivityDataModel) data.getSerializableExtra(SOPKeys.ACTIVITY_DATA);
            if (model != null) {
                getNavigationBar().getTitle().setText(model.data.name);
                mViewData.setValues(model);
                initializePager();
            } else {
                mViewData.ActivityData.operation = ItemOperation.NO_OPERATION;
            }
        }
    }

    /**
     * if device is rotating this method will be called
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation always rebuilds the pager so the new orientation is passed on. On the by-id
        // path the item is fetched again from SOPData.
        super.onConfigurationChanged(newConfig);

        //Re-initialize pages always
        if (Extras.containsKey("APP_EXTRA_SOP_ID")) {
            int itemId = Extras.getInt("APP_EXTRA_SOP_ID");
            GetSOPItemTask itemTask = new GetSOPItemTask();
            itemTask.execute(itemId);
        } else
            //Initialize pages
            initializePager();
    }

    /**
     * Initializes ViewData members, from intent
     */
    private void initializeViewData() {
        mViewData = new ViewData();

        // Without "activityData", ActivityData stays null. Navigation bar and pager setup then do
        // nothing until the by-id task fills it.
        if (Extras != null) {
            //Try to get lastly created stepmodel
            if (Extras.containsKey(SOPKeys.ACTIVITY_DATA)) {
                ActivityDataModel model = (ActivityDataModel) Extras.getSerializable(SOPKeys.ACTIVITY_DATA);
                if (model != null) {
                    mViewData.setValues(model);
                }
            }
        }
    }

    /**
     * Initialize navigation bar
     */
    private void initializeNavigationBar() {
        if (mViewData != null) {
            if (mViewData.ActivityData != null) {
                final TextView navigationBarTitle = getNavigationBar().getTitle();
                //Title must be set of activity data exist
                if (mViewData.ActivityData.operation == ItemOperation.PREVIEW) {
                    navigationBarTitle.setText(mViewData.ActivityData.callerTitle);
                } else {
                    navigationBarTitle.setText(mViewData.ActivityData.data.name);
                }

                //Add button to navigation bar if this or caller activity require
                if (mViewData.ActivityData != null)
                    if (mViewData.ActivityData.sopType == SOPTypes.Custom) {
                        //If this activity is created with this page type we add edit button
                        //this is for edit icon if preview page was opened from view by sop page
                        //and open "Steps" page for edit operation on this sop
                        if (mViewData.ActivityData.putRightTopButton && AuthorizationChecker.getAuthorityForThisUser().canEdit) {
                            Button buttonReturnedObject = addRightButtonToNavigationBar(R.string.ViewController_Create_Edit);
                            buttonReturnedObject.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //Go to steps activity
                                    Intent intent = new Intent(PreviewActivity.this, StepsActivity.class);

                                    //We are currently in "sop preview", this will be callername in steps activity
                                    mViewData.ActivityData.callerTitle = navigationBarTitle.getText().toString();

                                    //Get model without cloning, this model will be edited in "steps" page
                                    ActivityDataModel model = mViewData.getActivityDataModel(false);

                                    //Since this task we are starting, requires stepmodel we will give this instructions
                                    //And load steps for this edit operation
                                    model.operation = ItemOperation.WILL_EDIT;

                                    model.callerTitle = navigationBarTitle.getText().toString();

                                    intent.putExtra(SOPKeys.ACTIVITY_DATA, model);

                                    // The result of this request comes back in onActivityResult,
                                    // which replaces the shown data.
                                    startAnimatedActivityForResult(intent, ActivityCodes.EDIT_CALL_CODE, 1);
                                }
                            });
                        }
                    } else if (mViewData.ActivityData.sopType == SOPTypes.Default) {
                        //If this activity is created with this page type we add copy button
                        if (mViewData.ActivityData.putRightTopButton && AuthorizationChecker.getAuthorityForThisUser().canCopy) {
                            Button buttonReturnedObject = addRightButtonToNavigationBar(R.string.CustomCell_Copy);
                            //Get model, with deep cloning, this model will be copied
                            ActivityDataModel model = mViewData.getActivityDataModel(true);
                            buttonReturnedObject.setOnClickListener(new CopyAsOnClickListener(this, model.data, model.sopType, model.sopType.getName()));
                        }
                    }

                // Back returns RESULT_OK with the current model so the caller can pick up any
                // edits.
                if (mViewData.ActivityData.putLeftTopButton) {
                    Button buttonReturnedButton = addBackButtonToNavigationBar(R.string.ViewController_Default_NavigationTitle);
                    buttonReturnedButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            // Only the operation, SOP type and item are carried back. The caller
                            // title and button flags are not.
                            intent.putExtra(SOPKeys.ACTIVITY_DATA, mViewData.getActivityDataModel(false));
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            }
        }
    }

    /**
     * Used only on the load-by-id path. Done just finishes the activity and sets no result.
     */
    private void initializeNavigationBarForCallerApp() {
        //Title must be set of activity data exist
        getNavigationBar().getTitle().setText(mViewData.ActivityData.data.name);

        Button buttonReturnedButton = addLeftButtonToNavigationBar(R.string.AddNewStepViewController_Done);
        buttonReturnedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Initialize pagerview for showing steps using views on pager activity
     */
    public void initializePager() {
        // Does nothing until ActivityData is set.
        if (mViewData != null && mViewData.ActivityData != null) {
            LinearLayout pagerLayout = (LinearLayout) findViewById(R.id.page);
            LocalActivityManager localActivityManager = getLocalActivityManager();

            Intent pagerActivitiesIntent = new Intent(this, PreviewPageIndicatorActivity.class);

            //We PUT AND SEND ORIENTATION TO PAGER ACTIVITY,
            //SO THEN WE CAN KNOW IF WE ARE IN LANDSCAPE MODE
            //WHILE SHOWING STEPS
            Configuration config = getResources().getConfiguration();
            pagerActivitiesIntent.putExtra(SOPKeys.ACTIVITY_ORIENTATION, config.orientation);
            pagerActivitiesIntent.putExtra(SOPKeys.ACTIVITY_DATA, mViewData.ActivityData);
            pagerActivitiesIntent.putExtra("LastPageIndex", mPagerActivityPageIndex);
            // The previous pager view is removed first. Each call starts a fresh embedded activity
            // under the same id: CLEAR_TOP makes the manager destroy the earlier one, not reuse it.
            pagerActivitiesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pagerLayout.removeAllViews();
            pagerLayout.addView(localActivityManager
                            .startActivity("pages", pagerActivitiesIntent).getDecorView(),
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
    }

    public void setPagerIndex(int i) {
        this.mPagerActivityPageIndex = i;
    }

    private class GetSOPItemTask extends BaseAsyncTask<Integer, Void, ItemModel> {

        @Override
        protected ItemModel doInBackground(Integer... args) {
            ItemModel item = null;
            try {
                SOPData sopData = new SOPData();
                item = sopData.getSOPItem(args[0]);

            } catch (Exception exc) {
                Exception = exc;
                exc.printStackTrace();
            }
            return item;
        }

        @Override
        protected void onPostExecute(ItemModel model) {
            super.onPostExecute(model);
            // On failure or a null item, the title, buttons and pager stay empty.
            if (Exception == null && model != null) {

                // create SOPData object containing Id and SOPType
                ActivityDataModel data = new ActivityDataModel();
                data.data = model;
                // Only group id 2 maps to Custom. Every other id, including unknown ones, is
                // treated as Default.
                data.sopType = ((model.groupid == 2)
                        ? SOPTypes.Custom : SOPTypes.Default);
                data.operation = ItemOperation.NO_OPERATION;
                data.callerTitle = SOPApplication.SOP_MENU_TITLE;
                mViewData.setValues(data);
                initializeNavigationBarForCallerApp();
                initializePager();
            }
        }
    }

    /*
     * Class containing currently showed data
     */
    private static class ViewData {
        ActivityDataModel ActivityData;

        public ViewData() {

        }

        /**
         * Keeps the passed model itself, not a copy, and may set its operation. A null operation
         * becomes NO_OPERATION so later comparisons never see null.
         */
        public void setValues(ActivityDataModel model) {
            ActivityData = model;
            if (model.operation == null)
                ActivityData.operation = ItemOperation.NO_OPERATION;
        }

        /**
         * Creates a DataModel, containing only key data.
         *
         * @return new model with the current operation, SOP type and item
         */
        public ActivityDataModel getActivityDataModel(boolean clone) {
            // callerTitle and the button flags are left at their defaults in the new model. With
            // clone false, the item object is shared with the shown data.
            ActivityDataModel model = new ActivityDataModel();
            model.operation = ActivityData.operation;
            model.sopType = ActivityData.sopType;
            if(clone)
                model.data = ActivityData.data.clone();
            else
                model.data = ActivityData.data;

            return model;
        }
    }
}
