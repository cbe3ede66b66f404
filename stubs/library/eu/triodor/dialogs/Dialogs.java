// Stand-in for the maker's shared library (eu.triodor), which cannot be had: alerts and toasts.
package eu.triodor.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class Dialogs {

    public static void ShowError(Context context, String message) {
        ShowMessage(context, "Error", message);
    }

    public static void ShowMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Asks a question: yes and no are the listeners of the positive and the negative button.
     */
    public static void ShowMessage(Context context, String title, String message,
            DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.yes, yes)
                .setNegativeButton(android.R.string.no, no).show();
    }

    public static void ShowToast(Context context, String title, String message) {
        Toast.makeText(context, title.isEmpty() ? message : title + ": " + message, Toast.LENGTH_SHORT).show();
    }
}
