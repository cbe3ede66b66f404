/*
 * User roles, each tied to a fixed numeric role id returned by getRoleId.
 */
package nl.ralvetec.mobile.sop.enums;

public enum UserTypes {
    FARM_MANAGER(13),
    FARM_HELPER(15),
    BARN_RESPONSIBLE(14);

    private int roleId;

    UserTypes(int roleId) {
        this.roleId = roleId;
    }

    public int getRoleId() {
        return roleId;
    }
}
