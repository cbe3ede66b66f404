/*
 * Selects the Default SOP type for the shared list activity and reports a "DefaultScreen" screen
 * view when constructed.
 */
package nl.ralvetec.mobile.sop.activities;

import nl.ralvetec.mobile.sop.SOPApplication;
import nl.ralvetec.mobile.sop.enums.SOPTypes;

/**
 * Activity responsible for showing default SOP values
 */
public class DefaultSOPActivity extends BaseSOPActivity {
    public DefaultSOPActivity() {
        super(SOPTypes.Default);

        SOPApplication.getInstance().trackScreenView("DefaultScreen");
    }
}
