/*
 * Response body carrying two lists of minimal items, custom ones and default ones, each under its
 * own JSON key.
 */
package nl.ralvetec.mobile.sop.models;

import com.google.gson.annotations.SerializedName;

import eu.triodor.models.BaseModel;

import java.util.List;

public class ItemBaseResponseModel extends BaseModel {

	@SerializedName("customitembases")
	public List<ItemBaseModel> customitembases;

	@SerializedName("defaultitembases")
	public List<ItemBaseModel> defaultitembases;

	private static final long serialVersionUID = -2977872044151532922L;

}
