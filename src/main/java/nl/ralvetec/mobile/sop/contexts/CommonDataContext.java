/*
 * Holds two process-wide mutable maps, one for transition data and one for activity references,
 * each reached through put, get and remove helpers keyed by string. Entries stay until they are
 * removed. A second put under the same key replaces the first, and a missing key reads as null.
 */
package nl.ralvetec.mobile.sop.contexts;

import java.util.HashMap;

public class CommonDataContext {
    public static HashMap<String, Object> transitionData = new HashMap<String, Object>();
    public static HashMap<String, Object> activityReferences = new HashMap<String, Object>();

    public static void addTransisitonData(String key, Object val)
    {
        transitionData.put(key, val);
    }
    public static Object getTransitionData(String key)
    {
        return transitionData.get(key);
    }
    public static void removeTransitionData(String key)
    {
        transitionData.remove(key);
    }

    public static void addActivityReferences(String key, Object val)
    {
        activityReferences.put(key, val);
    }
    public static Object getActivityReferences(String key)
    {
        return activityReferences.get(key);
    }
    public static void removeActivityReferences(String key)
    {
        activityReferences.remove(key);
    }
}
