// Stand-in for the maker's shared library (eu.triodor), which cannot be had: a list view with pull
// to refresh, and rows that slide aside to show their menu or offer to be deleted.
package eu.triodor.components.listview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import eu.triodor.dialogs.Dialogs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomListViewComponent extends ListView {

    /** How far, in dp, a finger must travel for a pull or a swipe. */
    private static final int GESTURE_DISTANCE_DP = 60;

    private static class Row {
        View itemView;
        View menuView;
        View.OnClickListener deleteListener;
    }

    private final SparseArray<Row> mRows = new SparseArray<Row>();
    private final Paint mHintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRefreshListener mOnRefreshListener;
    private DateFormat mDateFormat = DateFormat.getDateTimeInstance();
    private Date mLastRefresh;
    private float mDownX, mDownY, mPull;
    private int mDownPosition;
    private boolean mAtTop;

    public CustomListViewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHintPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setDateFormat(String pattern) {
        mDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /** Ends a refresh: the date shows as the last update on the next pull. */
    public void refreshComplete(Date date) {
        mLastRefresh = date;
    }

    public ListAdapter getListAdapter() {
        return getAdapter();
    }

    /**
     * Says what a swipe to the left does on the row at position: slide itemView aside to show
     * menuView under it, or, without a menu, ask and then call deleteListener. A swipe to the right
     * closes the row again.
     */
    public void setItemListeners(int position, View itemView, View menuView, View.OnClickListener deleteListener) {
        Row row = new Row();
        row.itemView = itemView;
        row.menuView = menuView;
        row.deleteListener = deleteListener;
        itemView.setTranslationX(0);
        mRows.put(position, row);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float distance = GESTURE_DISTANCE_DP * getResources().getDisplayMetrics().density;
        float dx = event.getX() - mDownX;
        float dy = event.getY() - mDownY;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = event.getX();
            mDownY = event.getY();
            mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
            mAtTop = getChildCount() == 0
                    || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
            break;
        case MotionEvent.ACTION_MOVE:
            mPull = mAtTop ? Math.max(0, dy) : 0;
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            mPull = 0;
            invalidate();
            if (Math.abs(dx) > distance && Math.abs(dx) > Math.abs(dy) && mRows.get(mDownPosition) != null) {
                swipe(mRows.get(mDownPosition), dx < 0);
                // The list must not take the swipe for a tap on the row
                event.setAction(MotionEvent.ACTION_CANCEL);
            } else if (mAtTop && dy > distance && mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh(mLastRefresh);
            }
            break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void swipe(final Row row, boolean toLeft) {
        if (!toLeft) {
            row.itemView.setTranslationX(0);
        } else if (row.menuView != null) {
            row.itemView.setTranslationX(-row.menuView.getWidth());
        } else if (row.deleteListener != null) {
            // A dialog needs the top activity, not an activity embedded in it
            Context context = getContext();
            if (context instanceof Activity && ((Activity) context).getParent() != null)
                context = ((Activity) context).getParent();
            Dialogs.ShowMessage(context, "", "Delete this SOP?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    row.deleteListener.onClick(row.itemView);
                }
            }, null);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPull > 0) {
            String hint = "Release to refresh";
            if (mLastRefresh != null)
                hint += " - last update " + mDateFormat.format(mLastRefresh);
            canvas.drawText(hint, getPaddingLeft() + 8, Math.min(mPull, mHintPaint.getTextSize() * 2), mHintPaint);
        }
    }
}
