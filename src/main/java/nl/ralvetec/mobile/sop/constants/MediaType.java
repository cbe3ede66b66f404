package nl.ralvetec.mobile.sop.constants;

/**
 * Media type of a step; the values are the SOP service's mediatype numbers.
 */
public enum MediaType {
    VIDEO(1),
    PICTURE(2);

    private int value;

    MediaType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
