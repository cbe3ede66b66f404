/*
 * A group with its id, name and item list, mapped to JSON keys through Gson serialized names.
 */
package nl.ralvetec.mobile.sop.models;

import com.google.gson.annotations.SerializedName;

import eu.triodor.models.BaseModel;

import java.util.List;

public class GroupModel extends BaseModel {

	@SerializedName("id")
	public int id;

	@SerializedName("name")
	public String name;

	@SerializedName("items")
	public List<ItemModel> items;

	private static final long serialVersionUID = 365256585383484134L;

}
