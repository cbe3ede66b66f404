// Stand-in for the maker's shared library (nl.ralvetec.mobile.library), which cannot be had: a file
// stored on the file server.
package nl.ralvetec.mobile.library.models;

public class FileModel {

    /** The name the file server gave the file. */
    public String Name;
}
