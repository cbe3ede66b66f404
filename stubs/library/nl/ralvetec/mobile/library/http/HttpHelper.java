// Stand-in for the maker's shared library (nl.ralvetec.mobile.library), which cannot be had: URLs
// of the file server.
package nl.ralvetec.mobile.library.http;

public class HttpHelper {

    private final String mUrl;

    public HttpHelper(String url) {
        mUrl = url;
    }

    /**
     * The URL with a time stamp added to its query, so that no cache hands back an older copy of
     * the file.
     */
    public String refreshUrl() {
        return mUrl + (mUrl.contains("?") ? "&" : "?") + "t=" + System.currentTimeMillis();
    }
}
