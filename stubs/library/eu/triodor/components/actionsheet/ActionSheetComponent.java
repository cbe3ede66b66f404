// Stand-in for the maker's shared library (eu.triodor), which cannot be had: a sheet of buttons
// that shows at the bottom of a screen until one of them is tapped.
package eu.triodor.components.actionsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class ActionSheetComponent extends LinearLayout {

    public ActionSheetComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);
    }

    public void addButton(String text, final View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                if (listener != null)
                    listener.onClick(v);
            }
        });
        addView(button);
    }

    public void addCancelButton(String text) {
        addButton(text, null);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
