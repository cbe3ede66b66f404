// Stand-in for the maker's shared library (nl.ralvetec.mobile.library), which cannot be had: a
// screen whose content is a tab host; each tab's activity is embedded, and finds this screen in
// its extra ACTIVITY_CONTAINER.
package nl.ralvetec.mobile.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TabHost;

import java.io.Serializable;

@SuppressWarnings("deprecation")
public abstract class BaseTabActivity extends BaseActivity {

    public static final String ACTIVITY_CONTAINER = "ACTIVITY_CONTAINER";

    private TabHost mTabHost;

    /** The content's tab host (id android:id/tabhost), set up to embed the tabs' activities. */
    public TabHost getTabHost() {
        if (mTabHost == null) {
            mTabHost = (TabHost) findViewById(android.R.id.tabhost);
            mTabHost.setup(getLocalActivityManager());
        }
        return mTabHost;
    }

    /** Adds a tab showing intent's activity; the subclass must be Serializable to be its container. */
    public void addTab(String tag, String title, int icon, Intent intent) {
        intent.putExtra(ACTIVITY_CONTAINER, (Serializable) this);
        getTabHost().addTab(getTabHost().newTabSpec(tag)
                .setIndicator(title, getResources().getDrawable(icon)).setContent(intent));
    }

    /** The activity of the tab tag, or null while that tab has not been shown. */
    public Activity getTabActivity(String tag) {
        return getLocalActivityManager().getActivity(tag);
    }

    /** The maker's application menu is not rebuilt here: this stand-in adds no button. */
    public void addMenuButtonToNavigationBar(TabHost tabHost) {
    }

    public ImageButton addRightImageButtonToNavigationBar(int drawableId) {
        ImageButton button = new ImageButton(this);
        button.setImageResource(drawableId);
        return addToNavigationBar(getNavigationBar().mRight, button);
    }
}
