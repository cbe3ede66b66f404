/*
 * Shows the steps of one procedure, followed by one extra last row that holds Add, Edit and
 * Preview buttons; getCount adds that row, and getView, moveItem and getItemId treat the last
 * position as it. The hosting context must be a StepsActivity, because the adapter casts it to
 * start activities, switch on drag-and-drop and update its navigation button and view flags. Edit
 * mode, set through setOnEditMode, changes how step rows are bound: each shows a delete toggle and
 * drag handle instead of opening the step on tap. mValues is the same list handed to the
 * constructor, so changes to it show up in the count at once, and callers then call refreshList or
 * notifyDataSetChanged to redraw.
 */
package nl.ralvetec.mobile.sop.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.triodor.dialogs.Dialogs;

import java.util.ArrayList;
import java.util.List;

import nl.ralvetec.mobile.sop.R;
import nl.ralvetec.mobile.sop.activities.AddNewActivity;
import nl.ralvetec.mobile.sop.activities.PreviewActivity;
import nl.ralvetec.mobile.sop.activities.StepsActivity;
import nl.ralvetec.mobile.sop.constants.ActivityCodes;
import nl.ralvetec.mobile.sop.constants.SOPKeys;
import nl.ralvetec.mobile.sop.enums.ItemOperation;
import nl.ralvetec.mobile.sop.listeners.OnStepItemClickListener;
import nl.ralvetec.mobile.sop.models.ActivityDataModel;
import nl.ralvetec.mobile.sop.models.ItemModel;
import nl.ralvetec.mobile.sop.models.StepModel;

public class StepsListAdapter extends ArrayAdapter<StepModel>
{
	// Static Classes --------------------------------------------------------
	private static class ViewHolder
	{
		RelativeLayout	relativeLayout_StepsListItem_Main;

		ImageView		imageView_DeleteSignal;
		Button			button_Delete;
		ImageView		imageView_DragImage;

		TextView		textView_StepName;
		TextView		textView_StepDescription;

		/**
		 * Holds the Add, Edit and Preview buttons; only the trailing menu row shows it.
		 */
		LinearLayout	linearLayout_StepsListItem_HorizontalMenu;
		TextView		textView_ListItemMenuAdd;
		TextView		textView_ListItemMenuEdit;
		TextView		textView_ListItemMenuPreview;
	}

	public static class ViewData
	{

	}

	// Members ---------------------------------------------------------------
	/**
	 * Parent activity context
	 */
	Context					mContext;

	/**
	 * The list item layout inflater
	 */
	public LayoutInflater	mInflater;

	/**
	 * The steps list
	 */
	public List<StepModel>	mValues;

	/**
	 * Model of the procedure on screen; Preview reads its steps and passes a copy of it on.
	 */
	public ActivityDataModel mDataModel;

	/**
	 * mOnEditMode flag for edit mode
	 */
	public boolean			mOnEditMode	= false;

	/**
	 * textViewResourceId goes only to ArrayAdapter; getView inflates rows from steps_list_item
	 * itself.
	 */
	public StepsListAdapter(Context context, int textViewResourceId, List<StepModel> objects, final boolean onEditMode,
			ActivityDataModel activityData)
	{

		super(context, textViewResourceId, objects);
		mContext = context;
		mValues = objects;
		mDataModel = activityData;
		mOnEditMode = onEditMode;

		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Clears every step's delete-toggle flag without redrawing, so callers refresh the list
	 * afterwards.
	 */
	public void resetDeleteModeStates()
	{
		for (StepModel step : mValues)
		{
			step.onDeleteMode = false;
		}
	}

	public boolean getOnEditMode()
	{
		return mOnEditMode;
	}

	/**
	 * Besides the local flag, copies the mode into the activity's editListIndexFlag and relabels
	 * its right navigation button: Done in edit mode, Save otherwise.
	 */
	public void setOnEditMode(boolean onEditMode)
	{
		mOnEditMode = onEditMode;
		((StepsActivity)mContext).mViewData.editListIndexFlag = onEditMode;

		if (onEditMode)
		{
			((StepsActivity)mContext).mViewHolder.mNavigationBarRightButton.setText(mContext
					.getString(R.string.ViewController_Create_Done));
		}
		else
		{
			((StepsActivity)mContext).mViewHolder.mNavigationBarRightButton.setText(mContext
					.getString(R.string.ViewController_Create_Save));
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Animations ---
		Animation turnRightAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_to_right);
		// Animations and views are created anew on each call and convertView is never reused, so
		// each row gets a fresh ViewHolder and listeners bound to its current position.
		Animation turnLeftAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_to_left);

		Animation buttonAnimationVisible = AnimationUtils.loadAnimation(mContext, R.anim.button_animation_visible);
		Animation buttonAnimationGone = AnimationUtils.loadAnimation(mContext, R.anim.button_animation_gone);

		ViewHolder holder = new ViewHolder();

		convertView = mInflater.inflate(R.layout.steps_list_item, null);

		// Inflate its controls
		holder.relativeLayout_StepsListItem_Main = (RelativeLayout)convertView.findViewById(R.id.stepsListItemMainLayout);

		holder.linearLayout_StepsListItem_HorizontalMenu = (LinearLayout)convertView
				.findViewById(R.id.linearLayout_StepsListItem_HorizontalMenu);

		holder.imageView_DeleteSignal = (ImageView)convertView.findViewById(R.id.deleteSignalImage);
		holder.imageView_DragImage = (ImageView)convertView.findViewById(R.id.drag_image);

		holder.textView_StepName = (TextView)convertView.findViewById(R.id.stepName);
		holder.textView_StepDescription = (TextView)convertView.findViewById(R.id.stepDescription);

		holder.textView_ListItemMenuAdd = (TextView)convertView.findViewById(R.id.listItemMenuAddButton);
		holder.textView_ListItemMenuEdit = (TextView)convertView.findViewById(R.id.listItemMenuEditButton);
		holder.textView_ListItemMenuPreview = (TextView)convertView.findViewById(R.id.listItemMenuPreviewButton);

		holder.button_Delete = (Button)convertView.findViewById(R.id.deleteButton);

		// If we are in the menu position
		if (position == this.getCount() - 1)
		{
			// With three steps getCount is 4, so position 3 is this menu row and positions 0 to 2
			// are steps.
			holder.relativeLayout_StepsListItem_Main.setVisibility(View.GONE);
			holder.linearLayout_StepsListItem_HorizontalMenu.setVisibility(View.VISIBLE);

			// Click on Add button
			View.OnClickListener onAddClickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// A blank item with an empty step list, so AddNewActivity starts from nothing;
					// its result comes back under ADD_NEW_CALL_CODE.
					ActivityDataModel adm = new ActivityDataModel();

					adm.data = new ItemModel();
					adm.data.steps = new ArrayList<StepModel>();

					adm.operation = ItemOperation.WILL_ADD;

					Intent intent = new Intent(mContext, AddNewActivity.class);
					intent.putExtra(SOPKeys.ACTIVITY_DATA, adm);

					((StepsActivity)mContext).startAnimatedActivityForResult(intent, ActivityCodes.ADD_NEW_CALL_CODE, 1);
				}
			};
			holder.textView_ListItemMenuAdd.setOnClickListener(onAddClickListener);

			// Click on Edit button
			View.OnClickListener onEditClickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Turns on edit mode, switches the activity to drag-and-drop and stores a
					// backup of its data, then rebinds every row so the rows show their edit
					// controls.
					setOnEditMode(true);

					((StepsActivity)mContext).setDragDropList();
					((StepsActivity)mContext).mViewData.storeBackup();
					notifyDataSetChanged();
				}
			};
			holder.textView_ListItemMenuEdit.setOnClickListener(onEditClickListener);

			// Click on Preview button
			View.OnClickListener onPreviewClickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Preview needs at least one step; with a null or empty list only a toast
					// asking to save appears.
					if (mDataModel.data.steps != null && mDataModel.data.steps.size() != 0)
					{
						// A copy of the screen's model, so that the preview's operation and buttons
						// do not become the screen's own.
						ActivityDataModel adm = mDataModel.clone();
						adm.callerTitle = mContext.getString(R.string.ViewController_Create_Preview);
						adm.putLeftTopButton = true;
						adm.putRightTopButton = false;
						adm.operation = ItemOperation.PREVIEW;
						adm.data = mDataModel.data;

						Intent intent = new Intent(mContext, PreviewActivity.class);
						intent.putExtra(SOPKeys.ACTIVITY_DATA, adm);

						((StepsActivity)mContext).startAnimatedActivityForResult(intent, ActivityCodes.PREVIEW_CALL_CODE, 1);
					}
					else
					{
						Dialogs.ShowToast(mContext, "", mContext.getString(R.string.ViewController_Create_SaveAlert));
					}
				}
			};
			holder.textView_ListItemMenuPreview.setOnClickListener(onPreviewClickListener);
		}
		// If we are in a normal row position
		else
		{
			holder.relativeLayout_StepsListItem_Main.setVisibility(View.VISIBLE);
			holder.linearLayout_StepsListItem_HorizontalMenu.setVisibility(View.GONE);

			// Positions in this branch are below getCount() - 1, so they index a real step.
			final StepModel step = mValues.get(position);
			// And set its text field contents
			if (step != null)
			{
				holder.textView_StepName.setText(step.title);
				holder.textView_StepDescription.setText(step.description);
			}

			// Behaviors on sides [Edit and Delete operations]
			OnDeleteSignalImageClickListener onDeleteSignalImageClick = new OnDeleteSignalImageClickListener(holder, step)
			{
				@Override
				public void onClick(View view)
				{
					// Each tap flips the step's onDeleteMode: turning it on shows the delete
					// button, hides the drag handle and rotates the signal left; turning it off
					// reverses all three.
					if (mStep.onDeleteMode)
					{
						mStep.onDeleteMode = false;

						mHolder.button_Delete.setVisibility(View.INVISIBLE);
						mHolder.imageView_DragImage.setVisibility(View.VISIBLE);

						view.startAnimation(turnRightAnimation);
						mHolder.button_Delete.startAnimation(buttonAnimationGone);
					}
					else
					{
						mStep.onDeleteMode = true;

						mHolder.button_Delete.setVisibility(View.VISIBLE);
						mHolder.imageView_DragImage.setVisibility(View.GONE);

						view.startAnimation(turnLeftAnimation);
						mHolder.button_Delete.startAnimation(buttonAnimationVisible);
					}
				}
			};

			holder.imageView_DeleteSignal.setOnClickListener(onDeleteSignalImageClick);

			// The position is fixed when the row is bound; after a removal, notifyDataSetChanged
			// rebinds every row, so each listener again holds its row's current position.
			OnDeleteButtonClickListener onDeleteButtonClick = new OnDeleteButtonClickListener(position, holder)
			{

				@Override
				public void onClick(View view)
				{
					// Set the flag to true to add warning to leave
					// without saving on BackButton click
					((StepsActivity)mContext).mViewData.warnToLeaveWithoutSavingFlag = true;

					// Remove the item from the list
					removeItem(mPosition);
					notifyDataSetChanged();
				}
			};
			holder.button_Delete.setOnClickListener(onDeleteButtonClick);

			// In edit mode rows show the delete toggle and drag handle and do nothing on tap: not
			// clickable, they leave touches to the list's drag handling. Outside edit mode, a tap
			// opens the step for editing.
			if (mOnEditMode)
			{
				// The delete button starts hidden on every bind and appears only when the delete
				// toggle is tapped.
				holder.imageView_DeleteSignal.setVisibility(View.VISIBLE);
				holder.imageView_DragImage.setVisibility(View.VISIBLE);

				holder.button_Delete.setVisibility(View.GONE);

				convertView.setClickable(false);
			}
			else
			{
				holder.imageView_DeleteSignal.setVisibility(View.GONE);
				holder.imageView_DragImage.setVisibility(View.GONE);

				holder.button_Delete.setVisibility(View.GONE);

				convertView.setOnClickListener(new OnStepItemClickListener(mContext, step)
				{
					@Override
					public void onClick(View view)
					{
						// A fresh item carrying only this one step, marked WILL_EDIT; the result
						// comes back under EDIT_CALL_CODE.
						ActivityDataModel adm = new ActivityDataModel();

						adm.data = new ItemModel();
						adm.data.steps = new ArrayList<StepModel>();

						adm.operation = ItemOperation.WILL_EDIT;

						// The edited step comes back to the index in its order, so the order must
						// be its place now, after any drag or delete.
						localStep.order = mValues.indexOf(localStep);
						adm.data.steps.add(localStep);

						Intent intent = new Intent(StepsListAdapter.this.mContext, AddNewActivity.class);
						intent.putExtra(SOPKeys.ACTIVITY_DATA, adm);

						((StepsActivity)ownerContext).startAnimatedActivityForResult(intent, ActivityCodes.EDIT_CALL_CODE, 1);
					}
				});
			}
		}

		// And return the concrete view
		convertView.setTag(holder);
		return convertView;
	}

	// Behavior and Data changes handlers ------------------------------------
	public void addNewElement(StepModel aNewItem)
	{
		// Appends without redrawing; with a null list nothing happens.
		if (null != mValues)
		{
			mValues.add(aNewItem);
		}
	}

	public void refreshList()
	{
		// Called to cause a UI refresh [if any]
		notifyDataSetChanged();
	}

	// Methods for list items ------------------------------------------------
	@Override
	public int getCount()
	{
		// One more than the number of steps, for the trailing menu row.
		return super.getCount() + 1;
	}

	@Override
	public StepModel getItem(int position)
	{
		// Valid only for step positions; the menu row's position is one past the end of mValues.
		return mValues.get(position);
	}

	/**
	 * Removes by index without redrawing; the delete button's listener calls notifyDataSetChanged
	 * right after.
	 */
	public void removeItem(int position)
	{
		if (position == this.getCount())
		{
			return;
		}

		mValues.remove(position);
	}

	/**
	 * Works as remove-then-insert: moving from 0 to 2 in [A, B, C] first gives [B, C], then [B, C,
	 * A].
	 */
	public void moveItem(int from, int to)
	{
		// The trailing menu row holds no step: a drag from or onto it moves nothing.
		if (from == this.getCount() - 1 || to == this.getCount() - 1)
		{
			return;
		}

		StepModel temp = mValues.remove(from);
		mValues.add(to, temp);
	}

	@Override
	public long getItemId(int position)
	{
		// The trailing menu row has no step behind it, so 0 is returned for it.
		if (mValues == null || position == getCount() - 1)
		{
			return 0;
		}

		// A step row uses the step's own itemid as its row id.
		return mValues.get(position).itemid;
	}

	// Event listeners -------------------------------------------------------
	public static class OnDeleteSignalImageClickListener implements View.OnClickListener
	{
		/**
		 * Holder and step given when the row is bound; the anonymous subclass in getView reads
		 * them in its onClick.
		 */
		ViewHolder	mHolder;
		StepModel	mStep;

		public OnDeleteSignalImageClickListener(ViewHolder holder, StepModel step)
		{
			mHolder = holder;
			mStep = step;
		}

		/**
		 * Does nothing here; getView overrides it for every row it binds.
		 */
		@Override
		public void onClick(View v)
		{
		}
	}

	public static class OnDeleteButtonClickListener implements View.OnClickListener
	{
		ViewHolder	mHolder;
		/**
		 * Row position and holder fixed when the row is bound, for the onClick that getView
		 * supplies.
		 */
		int			mPosition;

		public OnDeleteButtonClickListener(int position, ViewHolder holder)
		{
			mPosition = position;
			mHolder = holder;
		}

		@Override
		public void onClick(View v)
		{
		}
	}
}
