/*
 * Integer states telling whether nothing, a video or a picture was captured.
 */
package nl.ralvetec.mobile.sop.constants;

public class CaptureStates {

    public static final int EMPTY = 1;
    public static final int VIDEO_CAPTURED = 2;
    public static final int PICTURE_CAPTURED = 3;

}
