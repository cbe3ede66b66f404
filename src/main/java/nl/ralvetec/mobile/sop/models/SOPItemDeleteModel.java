/*
 * Request body naming the item to delete by its id, with a boolean sent under the key
 * validateitem.
 */
package nl.ralvetec.mobile.sop.models;

import com.google.gson.annotations.SerializedName;

import eu.triodor.models.BaseModel;

public class SOPItemDeleteModel extends BaseModel {

	@SerializedName("itemid")
	public int itemid;

	@SerializedName("validateitem")
	public boolean validateitem;

	private static final long serialVersionUID = -4063086261199535859L;

}
