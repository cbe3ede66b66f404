// Stand-in for the maker's shared library (eu.triodor), which cannot be had: the base of its
// plain activities.
package eu.triodor.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
