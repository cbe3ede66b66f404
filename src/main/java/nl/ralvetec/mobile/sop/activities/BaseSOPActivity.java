/*
 * Shows a pull-to-refresh list of SOP items of one type, Custom or Default, which a subclass fixes
 * at construction. onCreateEx binds the list view and resets the view data. It then starts
 * LoadSOPTask and attaches the listeners. The task fetches the groups from SOPData in the
 * background, then flattens them on the UI thread into one row list for SOPAdapter. ViewData
 * carries the type and the last custom list between the task and the UI. Tapping a row hands the
 * item to PreviewActivity, which is launched through the containing SOPActivity.
 */
package nl.ralvetec.mobile.sop.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import eu.triodor.components.listview.CustomListViewComponent;
import eu.triodor.components.listview.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.activity.BaseActivity;
import nl.ralvetec.mobile.sop.R;
import nl.ralvetec.mobile.sop.SOPApplication;
import nl.ralvetec.mobile.sop.adapters.SOPAdapter;
import nl.ralvetec.mobile.sop.constants.ActivityCodes;
import nl.ralvetec.mobile.sop.constants.GrupId;
import nl.ralvetec.mobile.sop.constants.SOPKeys;
import nl.ralvetec.mobile.sop.data.SOPData;
import nl.ralvetec.mobile.sop.enums.ItemOperation;
import nl.ralvetec.mobile.sop.enums.SOPTypes;
import nl.ralvetec.mobile.sop.models.ActivityDataModel;
import nl.ralvetec.mobile.sop.models.GroupModel;
import nl.ralvetec.mobile.sop.models.ItemModel;

/**
 * Base acitvity for SOP implementation
 */
public class BaseSOPActivity extends BaseActivity {

    /**
     * Holds the SOP type and the last loaded custom groups. Only the typed constructor creates it,
     * so it stays null when the no-argument constructor is used.
     */
    private ViewData mViewData;
    private ViewHolder mViewHolder;
    /**
     * The most recently started load; LoadData replaces it on every call, including each
     * pull-to-refresh.
     */
    private LoadSOPTask mLoadTask;

    /**
     * The type passed here decides both which list LoadSOPTask fetches and how the groups are
     * flattened into rows.
     */
    public BaseSOPActivity(SOPTypes types) {
        mViewData = new ViewData();
        mViewData.sopTypes = types;
    }

    public BaseSOPActivity()
    {

    }

    /**
     * Returns null when the activity was built without a type.
     */
    public SOPTypes getSOPType() {
        if (mViewData != null)
            return mViewData.sopTypes;
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * initializeViewData must run before LoadData because it resets sopListCustoms, which the task
     * then overwrites with the fetched custom groups. The listeners go on last, once the list view
     * is bound.
     */
    @Override
    protected void onCreateEx(Bundle savedInstanceState) {
        //Set contet view
        setContentView(R.layout.base_sop_activity);

        //Initialize view members
        initializeViewHolder();

        //Initialize ViewData (dynamic data, currently shown)
        initializeViewData();

        //Load data
        LoadData();

        //Set the listeners after data loading
        SetListeners();
    }

    /**
     * Initialize ViewHolder
     */
    private void initializeViewHolder() {
        if (mViewHolder == null)
            mViewHolder = new ViewHolder();

        mViewHolder.mListView = (CustomListViewComponent)findViewById(R.id.clvSOP);
        // Dates in the refresh header follow the logged-in user's country format.
        mViewHolder.mListView.setDateFormat(T4CBaseApplication.getInstance().getAuthenticatedUser().Country.DateTimeFormat);
        // The containing SOPActivity is taken from the extras; row taps launch the preview through
        // it, so it must be present.
        mViewHolder.parentAct =  (SOPActivity)Extras.get(SOPKeys.ACTIVITY_CONTAINER);
    }

    /**
     * Initializes view data
     */
    private void initializeViewData() {
        mViewData.sopListCustoms = new ArrayList<GroupModel>();
    }

    /**
     * Loading data for the list
     */
    public void LoadData() {
        //Instantiate task and execute
        mLoadTask = new LoadSOPTask();
        mLoadTask.execute();
    }

    /**
     * Set listeners
     */
    private void SetListeners() {
        mViewHolder.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                SOPAdapter adapter = (SOPAdapter) ((CustomListViewComponent) parent).getListAdapter();

                // The tapped row is passed to the preview with NO_OPERATION and with the SOP menu
                // title as its caller title.
                ItemModel item = (ItemModel) adapter.getItem(position);
                ActivityDataModel data = new ActivityDataModel();
                data.data = item;
                data.sopType = mViewData.sopTypes;
                data.operation = ItemOperation.NO_OPERATION;

                Intent intent = new Intent(BaseSOPActivity.this, PreviewActivity.class);
                data.callerTitle = SOPApplication.SOP_MENU_TITLE;
                intent.putExtra(SOPKeys.ACTIVITY_DATA, data);

                // Started through the parent activity with PREVIEW_CALL_CODE, so that activity
                // receives the request code with the result.
                mViewHolder.parentAct.startAnimatedActivityForResult(intent, ActivityCodes.PREVIEW_CALL_CODE, 1);
            }

        });

        mViewHolder.mListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Date lastMdTime) {
                // Each refresh starts a new task that reloads the whole list.
                LoadData();
            }
        });
    }

    /**
     * Task for loading data for this activity
     *
     */
    protected class LoadSOPTask extends BaseActivity.BaseAsyncTask<Void, Void, List<GroupModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected List<GroupModel> doInBackground(Void... args) {
            super.doInBackground(args);

            List<GroupModel> sopLink = null;
            try {
                SOPData sopData = new SOPData();

                // Custom lists are also kept in mViewData so that onPostExecute can read the first
                // group's id; Default lists are not stored.
                if (mViewData.sopTypes == SOPTypes.Custom) {
                    // get SOP_Customs
                    sopLink = sopData.getSOPList(SOPTypes.Custom);
                    mViewData.sopListCustoms = sopLink;
                }
                else {
                    // get SOP_Defaults
                    sopLink = sopData.getSOPList(SOPTypes.Default);
                }
            } catch (Exception exc) {
                // The failure is kept in the inherited Exception field instead of being thrown,
                // and onPostExecute checks it. sopLink is then returned as it stands, which is
                // null when getSOPList threw.
                Exception = exc;
            }
            return sopLink;
        }

        @Override
        protected void onPostExecute(List<GroupModel> model) {
            // The refresh header is stamped and the progress hidden before the null check, so a
            // failed load still ends the refresh state.
            mViewHolder.mListView.refreshComplete(new Date());
            hideProgress();
            super.onPostExecute(model);

            if (model == null)
                return;

            // Create a linked ArrayList which is a member of BaseAdapter
            // to show data on List View (Group name is a Separator
            // and items under groups are regular Objects ItemModel)
            List<Object> objectList = new ArrayList<Object>();
            // Flattening example: Default groups A (items a1, a2) and B (item b1) give [A, a1, a2,
            // B, b1], with the group names as separator rows. Custom groups give [a1, a2, b1],
            // with no headers.
            for (GroupModel modelGroup : model) {
                if (mViewData.sopTypes == SOPTypes.Custom)
                    objectList.addAll(modelGroup.items);
                else {
                    objectList.add(modelGroup.name);
                    objectList.addAll(modelGroup.items);
                }
            }
            // The adapter is replaced only when no exception was captured.
            if (Exception == null && model != null) {
                // For a Custom list with at least one group, the first group's id is registered
                // under the Custom type name; an empty list leaves GrupId untouched.
                if (mViewData.sopTypes == SOPTypes.Custom && mViewData.sopListCustoms != null)
                    if (mViewData.sopListCustoms.size() > 0)
                        // get Id of Customs group
                        GrupId.setGrupId(SOPTypes.Custom.getName(), mViewData.sopListCustoms.get(0).id);

                // create adapter and display data in listView SOP
                SOPAdapter adapter = new SOPAdapter(getParent(), mViewHolder.mListView, objectList, mViewData.sopTypes);
                // A new adapter replaces all rows, so a refresh does not append to the old list.
                mViewHolder.mListView.setAdapter(adapter);
            }
        }
    };

    /* Class containing currently showed data */
    private static class ViewData {
        protected SOPTypes sopTypes;
        /**
         * Starts as an empty list on each onCreateEx and is replaced by each Custom load.
         */
        protected List<GroupModel> sopListCustoms;
    }

    /* Class containing View members */
    private static class ViewHolder {
        protected CustomListViewComponent mListView;
        protected SOPActivity parentAct;
    }
}
