/*
 * Selects the Custom SOP type for the shared list activity and reports a "Custom" screen view when
 * constructed.
 */
package nl.ralvetec.mobile.sop.activities;

import nl.ralvetec.mobile.sop.SOPApplication;
import nl.ralvetec.mobile.sop.enums.SOPTypes;

/**
 * Activity responsible for showing custom SOP values
 *
 */
public class CustomSOPActivity extends BaseSOPActivity {

    public CustomSOPActivity() {
        super(SOPTypes.Custom);

        SOPApplication.getInstance().trackScreenView("Custom");
    }
}
