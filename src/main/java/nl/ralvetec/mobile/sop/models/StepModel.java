/*
 * One step of an item: its order, title, description, optional media type and URL, and the id of
 * the owning item, mapped to JSON through Gson.
 */
package nl.ralvetec.mobile.sop.models;

import android.view.ViewDebug;

import com.google.gson.annotations.SerializedName;

import eu.triodor.models.BaseModel;

public class StepModel extends BaseModel {

	@SerializedName("id")
	public int id;

	@SerializedName("order")
	public int order;

	@SerializedName("title")
	public String title;

	@SerializedName("itemid")
	public int itemid;

	@SerializedName("description")
	public String description;

	/**
	 * Boxed Integer, so it can be null when the JSON has no media type.
	 */
	@SerializedName("mediatype")
	public Integer mediatype;

	@SerializedName("mediaurl")
	public String mediaurl;

	/**
	 * UI state for delete mode, not mapped to a JSON key; the annotation exposes it to view
	 * debugging tools.
	 */
	@ViewDebug.ExportedProperty
	public boolean onDeleteMode = false;

	private static final long serialVersionUID = -443580019855129132L;

}
