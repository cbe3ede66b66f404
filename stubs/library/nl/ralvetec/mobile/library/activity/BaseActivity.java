// Stand-in for the maker's shared library (nl.ralvetec.mobile.library), which cannot be had: the
// base of the app's screens. It is an activity group, so that a screen can embed others; a top
// screen gets a navigation bar (title, buttons and progress) above its content, and the screens
// it embeds share it.
package nl.ralvetec.mobile.library.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.triodor.dialogs.Dialogs;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public abstract class BaseActivity extends ActivityGroup {

    public static class NavigationBar extends LinearLayout {
        final LinearLayout mLeft;
        final LinearLayout mRight;
        final ProgressBar mProgress;
        private final TextView mTitle;

        NavigationBar(Context context) {
            super(context);
            setGravity(Gravity.CENTER_VERTICAL);
            setBackgroundColor(0xFF37474F);
            mLeft = new LinearLayout(context);
            mTitle = new TextView(context);
            mTitle.setTextColor(0xFFFFFFFF);
            mTitle.setTextSize(20);
            mTitle.setGravity(Gravity.CENTER);
            mProgress = new ProgressBar(context);
            mProgress.setVisibility(GONE);
            mRight = new LinearLayout(context);
            addView(mLeft);
            addView(mTitle, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            addView(mProgress, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(mRight);
        }

        public TextView getTitle() {
            return mTitle;
        }
    }

    /**
     * A task whose failure, kept in Exception, shows in an error dialog when it ends.
     */
    public class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

        public Exception Exception;

        @Override
        protected Result doInBackground(Params... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Result result) {
            if (Exception != null)
                Dialogs.ShowError(getTopActivity(), Exception.getMessage());
        }
    }

    /** The intent's extras; never null. */
    protected Bundle Extras;

    private NavigationBar mNavigationBar;
    private final List<EditText> mRequiredFields = new ArrayList<EditText>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        onCreateEx(savedInstanceState);
    }

    protected abstract void onCreateEx(Bundle savedInstanceState);

    @Override
    public void setContentView(int layoutResID) {
        if (getParent() != null) {
            super.setContentView(layoutResID);
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(getNavigationBar());
        root.addView(getLayoutInflater().inflate(layoutResID, root, false),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
    }

    /** Dialogs need the top activity: an embedded one has no window of its own. */
    protected Activity getTopActivity() {
        return getParent() != null ? getParent() : this;
    }

    public NavigationBar getNavigationBar() {
        if (getParent() instanceof BaseActivity)
            return ((BaseActivity) getParent()).getNavigationBar();
        if (mNavigationBar == null)
            mNavigationBar = new NavigationBar(this);
        return mNavigationBar;
    }

    protected <T extends View> T addToNavigationBar(LinearLayout side, T view) {
        side.addView(view);
        return view;
    }

    public Button addRightButtonToNavigationBar(int textId) {
        return addToNavigationBar(getNavigationBar().mRight, newButton(getString(textId)));
    }

    public Button addLeftButtonToNavigationBar(int textId) {
        return addToNavigationBar(getNavigationBar().mLeft, newButton(getString(textId)));
    }

    /** A left button that leads back to the screen named by textId. */
    public Button addBackButtonToNavigationBar(int textId) {
        return addToNavigationBar(getNavigationBar().mLeft, newButton("\u2039 " + getString(textId)));
    }

    private Button newButton(String text) {
        Button button = new Button(this);
        button.setText(text);
        return button;
    }

    public void startAnimatedActivityForResult(Intent intent, int requestCode, int animation) {
        startActivityForResult(intent, requestCode);
        if (animation != 0)
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    public void showProgress() {
        getNavigationBar().mProgress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        getNavigationBar().mProgress.setVisibility(View.GONE);
    }

    public void addRequiredField(EditText field) {
        mRequiredFields.add(field);
    }

    /** Marks each required field that is left empty when it loses focus. */
    public void createValidation() {
        for (final EditText field : mRequiredFields) {
            field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus && field.length() == 0)
                        field.setError("*");
                }
            });
        }
    }
}
