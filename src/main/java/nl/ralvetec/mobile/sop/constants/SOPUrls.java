/*
 * Builds the service endpoint paths by joining a shared service root with resource and action
 * suffixes. Every full path begins with the literal text _IPADDRESS_ ahead of the service root.
 */
package nl.ralvetec.mobile.sop.constants;

public class SOPUrls {

    // Ending constants
    public static final String COMMON_SERVICE_SOP_EXT = "/sop";
    public static final String COMMON_SERVICE_DEFAULT_EXT = "/default";
    public static final String COMMON_SERVICE_CUSTOM_EXT = "/custom";
    public static final String COMMON_SERVICE_ALL_EXT = "/all";
    public static final String COMMON_SERVICE_SAVE_EXT = "/save";
    public static final String COMMON_SERVICE_DELETE_EXT = "/delete";

    public static final String SERVICE_ITEM_EXT = "/item";
    public static final String SERVICE_LIST_EXT = "/list";

    // base service url
    public static final String SOP_SERVICE = "/sop.service/sop.svc";

    // generate service path
    public static final String SERVICE_SOP_ITEM_GET = "_IPADDRESS_" + SOP_SERVICE + COMMON_SERVICE_SOP_EXT + SERVICE_ITEM_EXT + "/%s";
    /**
     * Delete and save carry no id in the path, because SOPData sends the item as a JSON body to
     * these paths.
     */
    public static final String SERVICE_SOP_ITEM_DELETE = "_IPADDRESS_" + SOP_SERVICE + COMMON_SERVICE_SOP_EXT + COMMON_SERVICE_DELETE_EXT;
    /**
     * Resolves to _IPADDRESS_/sop.service/sop.svc/sop/list/default; the custom and all lists
     * differ only in the last segment.
     */
    public static final String SERVICE_SOP_LIST_DEFAULTS = "_IPADDRESS_" + SOP_SERVICE + COMMON_SERVICE_SOP_EXT + SERVICE_LIST_EXT + COMMON_SERVICE_DEFAULT_EXT;
    public static final String SERVICE_SOP_LIST_CUSTOMS = "_IPADDRESS_" + SOP_SERVICE + COMMON_SERVICE_SOP_EXT + SERVICE_LIST_EXT + COMMON_SERVICE_CUSTOM_EXT;
    public static final String SERVICE_SOP_LIST_ALL = "_IPADDRESS_" + SOP_SERVICE + COMMON_SERVICE_SOP_EXT + SERVICE_LIST_EXT + COMMON_SERVICE_ALL_EXT;
    public static final String SERVICE_SOP_SAVE = "_IPADDRESS_" + SOP_SERVICE + COMMON_SERVICE_SOP_EXT + COMMON_SERVICE_SAVE_EXT;





}
