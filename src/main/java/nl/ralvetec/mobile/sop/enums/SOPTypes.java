/*
 * Selects which SOP list to request; each constant carries a name equal to its identifier.
 */
package nl.ralvetec.mobile.sop.enums;

import java.io.Serializable;

public enum SOPTypes implements Serializable {
    Default("Default"),
    Custom("Custom"),
    All("All");
    private final String name;
    SOPTypes(String name) {
        this.name = name;
    }
    public String getName() {
        return this.name;
    }
}
