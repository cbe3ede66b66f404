/*
 * Hosts two tabs, one listing default items and one listing custom items, under a navigation bar
 * with the default navigation title. Users whose authority allows adding get a '+' button that
 * opens StepsActivity with a new custom item, and the button is visible only on the custom tab.
 * When StepsActivity returns RESULT_OK with an item marked NEW_ADDED or EDITED, the tab for that
 * item's type is told to reload its data. Switching tabs also sends a tracking event for the tab
 * shown.
 */
package nl.ralvetec.mobile.sop.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.Serializable;

import nl.ralvetec.mobile.library.activity.BaseTabActivity;
import nl.ralvetec.mobile.sop.R;
import nl.ralvetec.mobile.sop.SOPApplication;
import nl.ralvetec.mobile.sop.constants.SOPKeys;
import nl.ralvetec.mobile.sop.enums.ItemOperation;
import nl.ralvetec.mobile.sop.enums.SOPTypes;
import nl.ralvetec.mobile.sop.models.ActivityDataModel;
import nl.ralvetec.mobile.sop.models.ItemModel;
import nl.ralvetec.mobile.sop.security.AuthorizationChecker;

public class SOPActivity extends BaseTabActivity implements Serializable {
    private static final long serialVersionUID = 8707425656816795855L;
    private ViewHolder mViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateEx(Bundle savedInstanceState) {
        setContentView(R.layout.sop_activity);

        initializeViewHolder();
        initializeTabs(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            ActivityDataModel activityDataModel = (ActivityDataModel) data.getSerializableExtra(SOPKeys.ACTIVITY_DATA);

            if (activityDataModel != null) {
                // The request code is not checked; only the returned operation decides whether a
                // list reloads, and any other operation leaves both tabs unchanged.
                switch (activityDataModel.operation) {
                case NEW_ADDED: {
                    // Looks the tab up by the id built in initializeTabs, for example
                    // COMMON_TAB_EXT + Custom; a null activity means nothing reloads. The cast
                    // assumes each tab activity is a BaseSOPActivity.
                    Activity act = getTabActivity(SOPKeys.COMMON_TAB_EXT + activityDataModel.sopType);

                    if (act != null)
                        ((BaseSOPActivity) act).LoadData();
                }
                    break;

                case EDITED: {
                    Activity act = getTabActivity(SOPKeys.COMMON_TAB_EXT + activityDataModel.sopType);
                    if (act != null)
                        ((BaseSOPActivity) act).LoadData();
                }
                    break;

                default:
                    break;
                }
            }
        }
    }

    // //////////////////////////////////////////////////////////
    // ///////////// INITIALISATION METHODS ////////////////////
    // //////////////////////////////////////////////////////////
    private void initializeViewHolder() {
        if (mViewHolder == null) {
            mViewHolder = new ViewHolder();
        }

        mViewHolder.NavigationBarTitle = getNavigationBar().getTitle();

        mViewHolder.tabHost = getTabHost();

        addMenuButtonToNavigationBar(mViewHolder.tabHost);

        mViewHolder.NavigationBarTitle.setText(R.string.ViewController_Default_NavigationTitle);

        // Assign Listener
        mViewHolder.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // addButton stays null for users without add authority, so for them tab changes
                // neither toggle the button nor send tracking events. The listener is attached
                // before the button is created, and this check covers the time in between.
                if (mViewHolder.addButton == null)
                    return;

                // Strips the prefix to get the enum name back, e.g. COMMON_TAB_EXT + "Custom"
                // becomes "Custom"; valueOf throws IllegalArgumentException for any name that is
                // not a SOPTypes constant.
                String tabName = tabId.replace(SOPKeys.COMMON_TAB_EXT, "").trim();

                if (SOPTypes.valueOf(tabName) == SOPTypes.Default) {
                    // INVISIBLE rather than GONE keeps the button's space in the navigation bar.
                    mViewHolder.addButton.setVisibility(View.INVISIBLE);

                    SOPApplication.getInstance().trackEvent("Tabbar", "Default", 0);
                }

                else if (SOPTypes.valueOf(tabName) == SOPTypes.Custom) {
                    mViewHolder.addButton.setVisibility(View.VISIBLE);

                    SOPApplication.getInstance().trackEvent("Tabbar", "Custom", 0);
                }
            }
        });

        // check authority
        if (AuthorizationChecker.getAuthorityForThisUser().canAdd) {
            // Assign '+' Button
            mViewHolder.addButton = addRightImageButtonToNavigationBar(R.drawable.ic_plus_selector);

            mViewHolder.addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Builds a fresh custom item already marked NEW_ADDED, so when StepsActivity
                    // saves it the operation passes through unchanged and onActivityResult here
                    // reloads the Custom tab.
                    ActivityDataModel activityData = new ActivityDataModel();
                    activityData.data = ItemModel.getInstance();
                    activityData.sopType = SOPTypes.Custom;
                    activityData.operation = ItemOperation.NEW_ADDED;

                    Intent intent = new Intent(SOPActivity.this, StepsActivity.class);
                    activityData.callerTitle = SOPApplication.SOP_MENU_TITLE;

                    intent.putExtra(SOPKeys.ACTIVITY_DATA, activityData);
                    // Request code 11; the result comes back to onActivityResult above.
                    startAnimatedActivityForResult(intent, 11, 1);
                }
            });
        }
    }

    /**
     * Tab ids are COMMON_TAB_EXT plus the type name; onTabChanged and onActivityResult rebuild
     * this same id to find or identify a tab.
     */
    private void initializeTabs(Bundle savedInstanceState) {
        // Assign Default Tab
        addTab(SOPKeys.COMMON_TAB_EXT + SOPTypes.Default, getString(R.string.ViewController_Default_Title), R.drawable.selector_tab_default,
                new Intent(this, DefaultSOPActivity.class));

        // Assign Custom Tab
        addTab(SOPKeys.COMMON_TAB_EXT + SOPTypes.Custom, getString(R.string.ViewController_Custom_Title), R.drawable.selector_tab_custom,
                new Intent(this, CustomSOPActivity.class));
    }

    // ////////////////////////////////////////////////////////////
    // /////// INITIALISATION METHODS END//////////////////////////
    // ////////////////////////////////////////////////////////////

    private static class ViewHolder {
        TextView NavigationBarTitle;
        ImageButton addButton;
        TabHost tabHost;
    }
}
