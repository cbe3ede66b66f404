/*
 * Full item with name, code, group and ordered steps, mapped to JSON through Gson. getInstance
 * makes an empty item whose step list is ready to fill, and clone copies an item with a fresh step
 * list.
 */
package nl.ralvetec.mobile.sop.models;

import com.google.gson.annotations.SerializedName;

import eu.triodor.models.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ItemModel extends BaseModel {

	@SerializedName("id")
	public int id;

	@SerializedName("name")
	public String name;

	@SerializedName("code")
	public String code;

	@SerializedName("groupid")
	public int groupid;

	public String groupName;

	@SerializedName("steps")
	public List<StepModel> steps;

	private static final long serialVersionUID = -2325116863002097897L;

	public static ItemModel getInstance() {

		ItemModel itemModel = new ItemModel();
		itemModel.steps = new ArrayList<StepModel>();
		return itemModel;
	}

	@Override
	public ItemModel clone() {

		ItemModel model = new ItemModel();
		model.code = this.code;
		model.groupid = this.groupid;
		model.groupName = this.groupName;
		model.id = this.id;
		model.name = this.name;
		// A new list with the same StepModel objects: adding or removing steps in the copy leaves
		// the source list alone, but editing a step changes both.
		model.steps = new ArrayList<StepModel>();
		// steps must be non-null, so an item built without getInstance and never given steps
		// throws NullPointerException here.
		for (StepModel step : steps) {
			model.steps.add(step);
		}
		return model;
	}
}
