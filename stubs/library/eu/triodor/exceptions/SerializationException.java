// Stand-in for the maker's shared library (eu.triodor), which cannot be had: a model could not be
// turned into JSON.
package eu.triodor.exceptions;

public class SerializationException extends Exception {

    private static final long serialVersionUID = 1L;
}
