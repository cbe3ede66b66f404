/*
 * Marks what was done, or is about to be done, to an item.
 */
package nl.ralvetec.mobile.sop.enums;

public enum ItemOperation {
    EDITED,
    NEW_ADDED,
    NO_OPERATION,
    WILL_EDIT,
    WILL_ADD, PREVIEW
}
