// Stand-in for the maker's shared library (eu.triodor), which cannot be had: base of the models
// that travel to and from the service as JSON.
package eu.triodor.models;

import com.google.gson.Gson;

import java.io.Serializable;

public class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String toJson() {
        return new Gson().toJson(this);
    }
}
