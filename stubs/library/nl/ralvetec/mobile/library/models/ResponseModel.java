// Stand-in for the maker's shared library (nl.ralvetec.mobile.library), which cannot be had: the
// service's answer holding one model, or the message of an error.
package nl.ralvetec.mobile.library.models;

public class ResponseModel<T> {

    public T Data;

    public String Message;
}
