/*
 * Edits one item: its name and its ordered list of steps. The item arrives as an ActivityDataModel
 * in the intent extras, is held in mViewData and shown through a StepsListAdapter over the item's
 * own step list. Results from the create-step and edit-step screens add or replace steps and mark
 * the item unsaved. The save button checks for a name and at least one step, then SaveItemTask
 * stores the item off the main thread, returns a copy as the activity result, leaves the same copy
 * as transition data for PreviewPageIndicatorActivity and finishes. setDragDropList lets steps be
 * reordered by dragging from the right edge of a row.
 */
package nl.ralvetec.mobile.sop.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import eu.triodor.dialogs.Dialogs;

import java.util.ArrayList;

import nl.ralvetec.mobile.library.activity.BaseActivity;
import nl.ralvetec.mobile.sop.R;
import nl.ralvetec.mobile.sop.adapters.StepsListAdapter;
import nl.ralvetec.mobile.sop.constants.ActivityCodes;
import nl.ralvetec.mobile.sop.constants.GrupId;
import nl.ralvetec.mobile.sop.constants.SOPKeys;
import nl.ralvetec.mobile.sop.contexts.CommonDataContext;
import nl.ralvetec.mobile.sop.data.ApplicationData;
import nl.ralvetec.mobile.sop.dummy.DumyData;
import nl.ralvetec.mobile.sop.enums.ItemOperation;
import nl.ralvetec.mobile.sop.enums.SOPTypes;
import nl.ralvetec.mobile.sop.models.ActivityDataModel;
import nl.ralvetec.mobile.sop.models.ItemModel;
import nl.ralvetec.mobile.sop.models.StepModel;

public class StepsActivity extends BaseActivity {
    public ViewHolder mViewHolder;
    public ViewData mViewData;
    /**
     * Set to this activity in initializeViewHolder; used as the context of the
     * leave-without-saving dialog.
     */
    Context mParent;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onCreateEx(Bundle savedInstanceState) {
        setContentView(R.layout.steps_activity_layout);

        // The view holder must exist first: initializeViewData writes the name into mNameEdit and
        // binds the adapter to mListView.
        initializeViewHolder();
        initializeViewData();

        initializeNavigationBar();
    }

    private void initializeNavigationBar() {
        mViewHolder.mNavigationBarTitle = getNavigationBar().getTitle();
        mViewHolder.mNavigationBarTitle.setText(getString(R.string.CreateSopViewController_SOP_Details));

        mViewHolder.mNavigationBarRightButton = addRightButtonToNavigationBar(R.string.ViewController_Create_Save);
        mViewHolder.mNavigationBarLeftButton = addBackButtonToNavigationBar(R.string.ViewController_Default_NavigationTitle);

        mViewHolder.mNavigationBarRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While the list is in its edit state the button only leaves that state, turning
                // off edit and delete modes and setting the adapter again so the rows redraw;
                // nothing is saved.
                if (mViewData.editListIndexFlag) {
                    mViewHolder.mAdapter.setOnEditMode(false);
                    mViewHolder.mAdapter.resetDeleteModeStates();
                    mViewHolder.mListView.setAdapter(mViewHolder.mAdapter);
                } else {

                    // Saving needs a non-empty name and at least one step; each missing part shows
                    // its own alert and stops the save.
                    if (TextUtils.isEmpty(mViewHolder.mNameEdit.getText().toString())) {
                        Dialogs.ShowMessage(StepsActivity.this, "", getString(R.string.ViewController_Add_SaveAlert));
                    } else {
                        if (mViewData.mActivityData.data.steps == null || mViewData.mActivityData.data.steps.size() == 0)
                            Dialogs.ShowMessage(StepsActivity.this, "", getString(R.string.ViewController_Create_SaveAlert));
                        else {
                            // The task runs in the background and finishes the activity on
                            // success; the list leaves edit mode right away, before the task
                            // completes.
                            new SaveItemTask().execute(null, null, null);

                            mViewHolder.mAdapter.setOnEditMode(false);
                            mViewHolder.mAdapter.resetDeleteModeStates();
                            mViewHolder.mListView.setAdapter(mViewHolder.mAdapter);
                        }
                    }

                }
            }
        });

        mViewHolder.mNavigationBarLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set once a step was added or edited; leaving then asks first, where the first
                // listener finishes the screen and the second keeps it open.
                if (mViewData.warnToLeaveWithoutSavingFlag) {
                    Dialogs.ShowMessage(mParent, "", mParent.getString(R.string.InfoViewController_LeaveWithoutSave), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StepsActivity.this.finish();
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                } else
                    StepsActivity.this.finish();
            }

        });
    }

    private void getDataFromIntent() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            ActivityDataModel activityDataModel = (ActivityDataModel) bundle.getSerializable(SOPKeys.ACTIVITY_DATA);
            if (activityDataModel != null) {
                // setValues fills a null operation, item or step list, so later code can use
                // data.steps directly.
                mViewData.setValues(activityDataModel);
            }

            // Without an item in the extras the screen closes instead of showing.
            if (mViewData.mActivityData == null) {
                finish();
            }

        } else {
            finish();
        }
    }

    private void initializeViewData() {
        mViewData = new ViewData();

        getDataFromIntent();
        // getDataFromIntent may have called finish(); returning here avoids reading an item that
        // was never set.
        if (isFinishing())
            return;
        mViewHolder.mNameEdit.setText(mViewData.mActivityData.data.name);

        if (ApplicationData.demoMode) {
            // In demo mode the steps are replaced by generated sample steps, and the name keeps
            // whatever mNameEdit now shows.
            mViewData.mActivityData.data.steps = DumyData.generateDumyVectorStepsModel().steps;
            mViewData.mActivityData.data.name = mViewHolder.mNameEdit.getText().toString();
        }

        bindAdapter();
    }

    private void bindAdapter() {
        // The adapter is given the item's own step list, so appending to that list and calling
        // notifyDataSetChanged shows the new step.
        mViewHolder.mAdapter = new StepsListAdapter(this, R.id.stepsListView, mViewData.mActivityData.data.steps, false,
                mViewData.mActivityData);

        mViewHolder.mListView.setAdapter(mViewHolder.mAdapter);
    }

    private void initializeViewHolder() {
        mViewHolder = new ViewHolder();

        mParent = this;

        mViewHolder.mListView = (ListView) findViewById(R.id.stepsListView);
        mViewHolder.mNameEdit = (EditText) findViewById(R.id.baseStepsNameEdit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {

            ActivityDataModel activityDataModel = (ActivityDataModel) data.getSerializableExtra(SOPKeys.ACTIVITY_DATA);

            if (activityDataModel != null) {

                // The step comes from index 0 of the returned item; results without an item, a
                // step list or that step are ignored.
                if (activityDataModel.data == null)
                    return;

                if (activityDataModel.data.steps == null)
                    return;

                StepModel stepModel = activityDataModel.data.steps.get(0);

                if (stepModel == null)
                    return;

                // request code of the create-step screen
                if (requestCode == ActivityCodes.ADD_NEW_CALL_CODE) {
                    mViewData.warnToLeaveWithoutSavingFlag = true;

                    // The new step goes to the end, e.g. with 3 steps it gets order 3.
                    stepModel.order = mViewData.mActivityData.data.steps.size();

                    // A non-empty list is already shown by the adapter, so appending and notifying
                    // is enough.
                    if (mViewData.mActivityData.data.steps != null && mViewData.mActivityData.data.steps.size() > 0) {
                        mViewData.mActivityData.data.steps.add(stepModel);
                        mViewHolder.mAdapter.notifyDataSetChanged();
                    }

                    else {
                        if (mViewData.mActivityData.data.steps == null)
                            mViewData.mActivityData.data.steps = new ArrayList<StepModel>();

                        mViewData.mActivityData.data.steps.add(stepModel);
                        // An empty list gets a new adapter over the step list, which may have just
                        // been created here and so is not the one the old adapter holds.
                        mViewHolder.mAdapter = new StepsListAdapter(StepsActivity.this, R.id.stepsListView,
                                mViewData.mActivityData.data.steps, false, mViewData.mActivityData);

                        mViewHolder.mListView.setAdapter(mViewHolder.mAdapter);
                    }
                }

                // request code of the edit-step screen
                else if (requestCode == ActivityCodes.EDIT_CALL_CODE) {
                    mViewData.warnToLeaveWithoutSavingFlag = true;

                    // Replaces the step in place at index stepModel.order, which the step list set
                    // to the step's position when its edit started.
                    mViewHolder.mAdapter.mValues.set(stepModel.order, stepModel);
                    mViewHolder.mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // BUSSINESS LOGIC METHODS
    // //////////////////////////////////////////////////////////////////////////////////

    private class SaveItemTask extends BaseAsyncTask<Void, Void, ItemModel> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected ItemModel doInBackground(Void... args) {

            ItemModel result = null;

            try {

                // Any exception is kept in the task's Exception field and the result becomes null;
                // onPostExecute then skips the result handling and the screen stays open.
                result = saveOperation(mViewData.mActivityData.data);

            }

            catch (Exception e) {
                Exception = e;
                e.printStackTrace();

                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ItemModel result) {
            hideProgress();

            super.onPostExecute(result);

            if (Exception == null) {
                Intent intent = new Intent();
                // true gives the returned model a clone of the item rather than the object held
                // here.
                ActivityDataModel activityDataModel = mViewData.getActivityDataModel(true);

                // WILL_ADD becomes NEW_ADDED and WILL_EDIT becomes EDITED, the operations
                // SOPActivity reacts to; any other operation, such as NEW_ADDED from its '+'
                // button, is returned as it is.
                if (mViewData.mActivityData.operation == ItemOperation.WILL_ADD)
                    activityDataModel.operation = ItemOperation.NEW_ADDED;
                else if (mViewData.mActivityData.operation == ItemOperation.WILL_EDIT)
                    activityDataModel.operation = ItemOperation.EDITED;

                intent.putExtra(SOPKeys.ACTIVITY_DATA, activityDataModel);

                // The same model is left for PreviewPageIndicatorActivity.refreshPages, which
                // reads and removes it under this key.
                CommonDataContext.addTransisitonData(PreviewPageIndicatorActivity.TRANSITION_DATA_KEY, activityDataModel);

                StepsActivity.this.setResult(RESULT_OK, intent);

                super.onPostExecute(result);

                finish();

            }
        }
    }

    private ItemModel saveOperation(ItemModel itemModel) throws Exception {
        // With no steps nothing is saved and the passed item is returned unchanged.
        if (mViewData.mActivityData.data.steps.size() > 0) {
            ActivityDataModel activityDataModel = mViewData.mActivityData;
            ItemModel data = activityDataModel.data;

            // A default item gets id 0 while a custom item keeps its id; both get the group id of
            // their type and the name typed in mNameEdit.
            if (activityDataModel.sopType == SOPTypes.Default) {
                data.id = 0;
                data.groupid = GrupId.getGrupId(activityDataModel.sopType.getName());

                data.name = mViewHolder.mNameEdit.getText().toString();
            }

            else if (activityDataModel.sopType == SOPTypes.Custom) {
                data.name = mViewHolder.mNameEdit.getText().toString();
                data.id = activityDataModel.data.id;
                data.groupid = GrupId.getGrupId(activityDataModel.sopType.getName());
            }

            // renumber the steps in list order
            for (int s = 0; s < data.steps.size(); s++) {
                data.steps.get(s).order = s;
            }

            // Returns what the SOP data store gives back for the saved item; an exception thrown
            // here reaches SaveItemTask.
            itemModel = ApplicationData.mSOPData.saveSOPItem(data);
        }

        return itemModel;
    }

    public static class ViewHolder {
        TextView mNavigationBarTitle;
        Button mNavigationBarLeftButton;
        public Button mNavigationBarRightButton;

        EditText mNameEdit;
        ListView mListView;
        StepsListAdapter mAdapter;
    }

    public static class ViewData {
        /**
         * Coordinates of the last down (x1, y1) and up (x2, y2) events, used by the drag listener.
         */
        public float x1 = 0;
        public float y1 = 0;
        public float x2 = 0;
        public float y2 = 0;
        /**
         * List position under the last down event, or INVALID_POSITION when it hit no row.
         */
        public int selectedItemId = ListView.INVALID_POSITION;

        /**
         * Set by a MOVE in a touch whose down event was on the drag handle; cleared on UP.
         */
        public boolean dragStarted = false;

        public boolean editListIndexFlag = false;
        public boolean warnToLeaveWithoutSavingFlag = false;
        /**
         * True while a touch that began on a row's drag handle goes on.
         */
        boolean selectionStarted = false;

        ActivityDataModel mActivityData;

        /**
         * Snapshot taken by storeBackup; null when none is held.
         */
        ActivityDataModel mBackupActivityData = null;

        public void storeBackup() {
            mBackupActivityData = mActivityData.clone();
        }

        public void restoreBackup() {
            // Copies the snapshot back into the live model and drops it, so a second restore
            // without a new storeBackup does nothing.
            if (mBackupActivityData != null) {
                mBackupActivityData.copyTo(mActivityData);
                mBackupActivityData = null;
            }
        }

        public void setValues(ActivityDataModel activityDataModel) {
            mActivityData = activityDataModel;

            if (mActivityData.operation == null) {
                mActivityData.operation = ItemOperation.NO_OPERATION;
            }

            if (mActivityData.data == null)
                mActivityData.data = new ItemModel();

            if (mActivityData.data.steps == null)
                mActivityData.data.steps = new ArrayList<StepModel>();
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

    /**
     * Base touch listener that only carries the list and view data for subclasses; on its own it
     * consumes no event.
     */
    public static class OnDragDropListTouchListener implements View.OnTouchListener {

        ListView list;
        ViewData mData;

        public OnDragDropListTouchListener(ListView listView, ViewData viewData) {
            list = listView;
            mData = viewData;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }

    }

    public void setDragDropList() {
        mViewHolder.mListView.setOnTouchListener(new OnDragDropListTouchListener(mViewHolder.mListView, mViewData) {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    mData.x1 = event.getX();
                    mData.y1 = event.getY();

                    // pointToPosition gives the index of the row under the finger, or
                    // INVALID_POSITION when no row is there.
                    mData.selectedItemId = list.pointToPosition((int) mData.x1, (int) mData.y1);

                    if (mData.selectedItemId != ListView.INVALID_POSITION) {

                        // only the right fifth of the row acts as drag handle
                        if (mData.x1 > (list.getRight() / 5) * 4) {
                            // For example with getRight() 1003: 1003 / 5 is 200 by integer
                            // division, times 4 is 800, so a down at x 801 lands here and one at x
                            // 800 does not.
                            mData.selectionStarted = true;
                        } else {
                            mData.selectionStarted = false;
                            return false;
                        }

                        // Consuming the down event keeps the following MOVE and UP events coming
                        // to this listener.
                        return true;
                    }

                    else {
                        mData.selectionStarted = false;
                        return false;
                    }

                case MotionEvent.ACTION_UP:
                    // Whether UP is consumed depends on the state before this event, since
                    // selectionStarted may be cleared below.
                    boolean consumed = mData.selectionStarted;
                    mData.x2 = event.getX();
                    mData.y2 = event.getY();

                    if (mData.dragStarted) {
                        if (mData.selectionStarted) {
                            // The drop row is the one under the finger at release; moveItem gets
                            // the pressed row and the drop row, e.g. 0 and 2.
                            int selectedPosition = list.pointToPosition((int) mData.x2, (int) mData.y2);

                            if (selectedPosition != ListView.INVALID_POSITION) {
                                ((StepsListAdapter) list.getAdapter()).moveItem(mData.selectedItemId, selectedPosition);
                                ((StepsListAdapter) list.getAdapter()).notifyDataSetChanged();
                            }

                            mData.selectionStarted = false;
                        }

                        // After an UP with no MOVE, selectionStarted stays set until the next down
                        // event replaces it.
                        mData.dragStarted = false;
                    }

                    return consumed;

                case MotionEvent.ACTION_MOVE:
                    // Decides by the down position x1, not the current one, so any move in a touch
                    // begun on the handle counts as a drag.
                    if (mData.x1 > ((list.getRight() / 5) * 4))
                        mData.dragStarted = true;
                    else
                        mData.dragStarted = false;

                    break;
                }

                // MOVE events and any other actions are consumed only while a touch that began on a
                // row's drag handle goes on; the list handles the others itself.
                return mData.selectionStarted;
            }
        });
    }
}
