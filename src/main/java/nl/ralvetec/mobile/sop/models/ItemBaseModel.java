/*
 * Minimal item record holding only an id and a name, mapped to JSON through Gson.
 */
package nl.ralvetec.mobile.sop.models;

import com.google.gson.annotations.SerializedName;

import eu.triodor.models.BaseModel;

public class ItemBaseModel extends BaseModel {

	@SerializedName("id")
	public int id;

	@SerializedName("name")
	public String name;

	private static final long serialVersionUID = 5302804433121607580L;

}
