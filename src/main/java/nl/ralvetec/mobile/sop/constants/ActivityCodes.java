/*
 * Integer request codes for starting activities, each a distinct value so a returned result can be
 * matched to the request that made it.
 */
package nl.ralvetec.mobile.sop.constants;

public class ActivityCodes {
    /// Define Request code of Activities
    public static final int PREVIEW_CALL_CODE = 11;
    public static final int ADD_NEW_CALL_CODE = 22;
    public static final int VIDEO_CAPTURED_CODE = 33;
    public static final int IMAGE_CAPTURED_CODE = 44;
    public static final int EDIT_CALL_CODE = 55;
    public static final int COPY_AS_CALL_CODE = 66;
    public static final int ACTIVITY_SELECT_IMAGE = 1578;

}
