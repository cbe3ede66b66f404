/*
 * Fills a list whose entries are either String group captions or ItemModel procedures, drawing a
 * caption row or an item row from one shared layout by switching parts of it visible or gone. Rows
 * are recycled through a ViewHolder kept in each view's tag. What an item row offers depends on
 * the user's copy authority and on the SOPTypes value given at construction: a copy-as button, the
 * item menu, or, for Custom lists, a delete action that runs DeleteSOPItemTask. That task deletes
 * the item in storage in the background, then removes it from the shared list and redraws.
 */
package nl.ralvetec.mobile.sop.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.triodor.adapters.BaseListViewAdapter;
import eu.triodor.components.listview.CustomListViewComponent;
import eu.triodor.dialogs.Dialogs;

import java.util.List;

import nl.ralvetec.mobile.sop.R;
import nl.ralvetec.mobile.sop.data.SOPData;
import nl.ralvetec.mobile.sop.enums.SOPTypes;
import nl.ralvetec.mobile.sop.listeners.CopyAsOnClickListener;
import nl.ralvetec.mobile.sop.models.ItemModel;
import nl.ralvetec.mobile.sop.security.AuthorizationChecker;

public class SOPAdapter extends BaseListViewAdapter<Object>
{

	/**
	 * Chooses row behaviour: only Default lists show String entries as captions, and Custom rows
	 * get the delete action in place of the item menu.
	 */
	private SOPTypes							type;

	public SOPAdapter(Context ctx, ListView lv, List<Object> list, SOPTypes pType)
	{
		super(ctx, lv, list);

		type = pType;
	}

	/**
	 * An entry counts as a group caption exactly when it is a String; every other entry is treated
	 * as an ItemModel.
	 */
	private Boolean getIsGroup(int pPosition)
	{
		Object value = mList.get(pPosition);

		return value instanceof String;
	}

	/**
	 * Caption rows return false, so the list does not treat them as tappable items.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		return !getIsGroup(position);
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;

		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sop_list_item, null);

			holder.tvDescription = (TextView)convertView.findViewById(R.id.tvDescription);
			holder.tvStepsInformation = (TextView)convertView.findViewById(R.id.tvStepsInformation);
			holder.llMenu = (LinearLayout)convertView.findViewById(R.id.menu);
			holder.rlItem = (RelativeLayout)convertView.findViewById(R.id.item);

			holder.btnCopyAs = (Button)convertView.findViewById(R.id.btnCopyAs);

			holder.tvHeaderCaption = (TextView)convertView.findViewById(R.id.tvSopHeaderCaption);

			holder.mItemMenuIcon = (ImageView)convertView.findViewById(R.id.item_menu_icon);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		// Outside Default lists this branch is never taken, so there every entry must be an
		// ItemModel or the cast below fails.
		if (type == SOPTypes.Default && getIsGroup(position))
		{
			holder.tvHeaderCaption.setVisibility(View.VISIBLE);
			holder.llMenu.setVisibility(View.GONE);
			holder.rlItem.setVisibility(View.GONE);

			holder.tvHeaderCaption.setText(getItem(position).toString());
		}
		else
		{
			holder.tvHeaderCaption.setVisibility(View.GONE);
			holder.llMenu.setVisibility(View.VISIBLE);
			holder.rlItem.setVisibility(View.VISIBLE);

			final ItemModel itemModel = (ItemModel)getItem(position);

			holder.tvDescription.setText(itemModel.name);
			// With three steps this shows the localized label followed by " : 3".
			holder.tvStepsInformation.setText(mContext.getString(R.string.ViewController_Custom_NumberOfSteps) + " : " + itemModel.steps.size());

			// The parent must be a CustomListViewComponent, since every branch below casts it to
			// register the row, menu and delete listeners.
			if (AuthorizationChecker.getAuthorityForThisUser().canCopy)
			{
				holder.btnCopyAs.setOnClickListener(new CopyAsOnClickListener(mContext, itemModel, type, ""));

				if (type == SOPTypes.Custom)
				{
					holder.mItemMenuIcon.setVisibility(View.GONE);

					((CustomListViewComponent)parent).setItemListeners(position, holder.rlItem, null,
							new View.OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									new DeleteSOPItemTask().execute(itemModel);
								}
							});
				}
				else
				{
					holder.mItemMenuIcon.setVisibility(View.VISIBLE);
					((CustomListViewComponent)parent).setItemListeners(position, holder.rlItem, holder.llMenu, null);
				}
			}
			else
			{
				holder.mItemMenuIcon.setVisibility(View.GONE);

				((CustomListViewComponent)parent).setItemListeners(position, holder.rlItem, null, null);
			}
		}

		return convertView;
	}

	/**
	 * Deletes the item from storage first and only then removes it from mList. The removal and the
	 * list refresh happen in onPostExecute, on the thread that draws the list.
	 */
	class DeleteSOPItemTask extends AsyncTask<ItemModel, Void, Void>
	{
		/**
		 * Set only when the deletion throws; onPostExecute then shows its message and leaves the
		 * list as it was.
		 */
		Exception			ex;
		/**
		 * Kept so that onPostExecute removes the very object that was deleted, by object rather
		 * than by position.
		 */
		ItemModel			item;

		@Override
		protected Void doInBackground(ItemModel... params)
		{
			try
			{
				// Only the first argument is used; any further ones are ignored.
				item = params[0];
				SOPData data = new SOPData();
				data.deleteSOPItem(params[0].id);
			}
			catch (Exception e)
			{
				ex = e;
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			if (ex == null)
			{
				mList.remove(item);
				notifyDataSetChanged();
			}
			else
			{
				Dialogs.ShowError(mContext, ex.getMessage());
			}
		}
	}

	/**
	 * Views of one inflated row, looked up once and kept in the row's tag, so a recycled row skips
	 * findViewById.
	 */
	private static class ViewHolder
	{
		TextView		tvDescription;
		TextView		tvStepsInformation;
		LinearLayout	llMenu;
		RelativeLayout	rlItem;
		TextView		tvHeaderCaption;

		Button			btnCopyAs;

		ImageView		mItemMenuIcon;
	}

}
