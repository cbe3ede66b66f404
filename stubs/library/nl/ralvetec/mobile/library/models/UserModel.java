// Stand-in for the maker's shared library (nl.ralvetec.mobile.library), which cannot be had: the
// signed-in user.
package nl.ralvetec.mobile.library.models;

public class UserModel {

    public static class CountryModel {
        public String DateTimeFormat;
    }

    public static class RoleModel {
        public int Id;
    }

    /** Address of the SOP service; it takes the place of _IPADDRESS_ in service paths. */
    public String ServiceURL;

    public String FileServerURL;

    public CountryModel Country = new CountryModel();

    public RoleModel Role = new RoleModel();
}
