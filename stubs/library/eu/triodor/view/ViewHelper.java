// Stand-in for the maker's shared library (eu.triodor), which cannot be had: view helpers.
package eu.triodor.view;

import android.widget.EditText;

public class ViewHelper {

    public static void setCaretPositionToEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }
}
