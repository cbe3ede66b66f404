// Stand-in for the maker's shared library (nl.ralvetec.mobile.library), which cannot be had: a
// pager activity whose subclasses build their pages in onCreateEx.
package nl.ralvetec.mobile.library.activity;

import android.os.Bundle;

public abstract class PagerActivity extends eu.triodor.activity.PagerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateEx(savedInstanceState);
    }

    protected abstract void onCreateEx(Bundle savedInstanceState);
}
