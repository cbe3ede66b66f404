/*
 * Serializable bundle that one screen hands to another: the item being worked on, the operation,
 * the item type, the caller's title and whether the top buttons show. clone gives a copy with its
 * own item copy, while copyTo overwrites another instance's fields and shares the item.
 */
package nl.ralvetec.mobile.sop.models;

import java.io.Serializable;

import nl.ralvetec.mobile.sop.enums.ItemOperation;
import nl.ralvetec.mobile.sop.enums.SOPTypes;

public class ActivityDataModel implements Serializable {

	private static final long serialVersionUID = -5870672255077131336L;
	public String callerTitle;
	/**
	 * Both top buttons default to shown.
	 */
	public boolean putRightTopButton = true;
	public boolean putLeftTopButton = true;
	public ItemModel data;
	public SOPTypes sopType;
	public ItemOperation operation;

	@Override
	public ActivityDataModel clone() {

		ActivityDataModel model = new ActivityDataModel();
		model.callerTitle = this.callerTitle;
		model.putLeftTopButton = this.putLeftTopButton;
		model.putRightTopButton = this.putRightTopButton;
		// data must be non-null here, or clone throws NullPointerException.
		model.data = this.data.clone();
		model.sopType = this.sopType;
		model.operation = this.operation;
		return model;
	}

	public void copyTo(ActivityDataModel model) {

		// A null target is ignored without error.
		if(model!=null){
			model.callerTitle = this.callerTitle;
			model.putLeftTopButton = this.putLeftTopButton;
			model.putRightTopButton = this.putRightTopButton;
			// Unlike clone, the item reference is shared, so changes made through either model
			// show in both.
			model.data = this.data;
			model.sopType = this.sopType;
			model.operation = this.operation;
		}
	}
}
