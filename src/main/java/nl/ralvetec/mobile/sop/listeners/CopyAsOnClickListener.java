/*
 * On click, copies a stored item as a new custom item in a given group and opens the steps screen
 * to edit it, expecting a result back. The constructor captures the context, the source item and
 * the group name. onClick clones the item, resets its identity fields and wraps it in an
 * ActivityDataModel marked as newly added. It then launches StepsActivity through the context.
 */
package nl.ralvetec.mobile.sop.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import nl.ralvetec.mobile.library.activity.BaseActivity;
import nl.ralvetec.mobile.sop.R;
import nl.ralvetec.mobile.sop.activities.StepsActivity;
import nl.ralvetec.mobile.sop.constants.GrupId;
import nl.ralvetec.mobile.sop.constants.SOPKeys;
import nl.ralvetec.mobile.sop.enums.ItemOperation;
import nl.ralvetec.mobile.sop.enums.SOPTypes;
import nl.ralvetec.mobile.sop.models.ActivityDataModel;
import nl.ralvetec.mobile.sop.models.ItemModel;

public class CopyAsOnClickListener implements View.OnClickListener {

	private Context mContext;
	private ItemModel mModel;
	private SOPTypes mType;
	private String mGroupName;

	public CopyAsOnClickListener(Context context, ItemModel model,
			SOPTypes type, String groupName) {
		mContext = context;
		mModel = model;
		mType = type;
		mGroupName = groupName;
	}

	@Override
	public void onClick(View v) {

		// The clone has its own step list, so the source item's list is not changed, but both
		// lists hold the same StepModel objects.
		ItemModel itemModel = mModel.clone();
		// Resetting the id to 0 keeps the copy from carrying the source item's id.
		itemModel.id = 0;
		itemModel.groupName = mGroupName;
		itemModel.name = itemModel.name + "_Copy";
		// The copy always goes into the custom group, whatever group the source belonged to.
		itemModel.groupid = GrupId.getGrupId(SOPTypes.Custom.getName());

		// Create activity data object.
		ActivityDataModel model = new ActivityDataModel();
		model.data = itemModel;
		model.operation = ItemOperation.NEW_ADDED;
		model.sopType = SOPTypes.Custom;
		model.callerTitle = mContext.getResources().getString(
				R.string.ViewController_Default_NavigationTitle);

		// Open activity steps with custom new object data.
		Intent intent = new Intent(mContext, StepsActivity.class);
		// ActivityDataModel is Serializable, so it can ride in the intent; the next statement
		// casts the context to BaseActivity, so a listener built with any other context throws
		// ClassCastException on click.
		intent.putExtra(SOPKeys.ACTIVITY_DATA, model);
		((BaseActivity) mContext).startAnimatedActivityForResult(intent, 11,
				1);
	}
}
