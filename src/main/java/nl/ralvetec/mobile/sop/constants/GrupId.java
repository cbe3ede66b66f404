/*
 * Keeps a process-wide map from a title to a group id. Looking up an unknown title gives 2, and
 * storing an id returns the id it replaced, or -1 when the title was new. convertGrupId sets the
 * new group id on a clone rather than on the item passed in.
 */
package nl.ralvetec.mobile.sop.constants;

import java.util.HashMap;

import nl.ralvetec.mobile.sop.models.ItemModel;

public class GrupId {
    private static HashMap<String, Integer> grupIdList = new HashMap<String, Integer>();
    public static int getGrupId(String title) {
        Integer ret = 2;
        if(grupIdList != null) {
            Integer stored = grupIdList.get(title);
            if(stored == null) {
                return ret;
            } else {
                return stored;
            }
        }
        return ret;
    }
    public static int setGrupId(String title, int value) {
        Integer ret = -1;
        if(grupIdList != null) {
            Integer previous = grupIdList.put(title, value);
            if(previous == null) {
                return ret;
            } else {
                return previous;
            }
        }
        return ret;
    }



    public static ItemModel convertGrupId(ItemModel itemModel, int newGroupId)
    {
        ItemModel temp = itemModel.clone();
        temp.groupid = newGroupId;
        return temp;
    }
}
