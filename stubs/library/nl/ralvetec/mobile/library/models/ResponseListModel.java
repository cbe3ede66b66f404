// Stand-in for the maker's shared library (nl.ralvetec.mobile.library), which cannot be had: the
// service's answer holding a list of models, or the message of an error.
package nl.ralvetec.mobile.library.models;

import java.util.List;

public class ResponseListModel<T> {

    public List<T> Data;

    public String Message;
}
