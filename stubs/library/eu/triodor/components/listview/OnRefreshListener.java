// Stand-in for the maker's shared library (eu.triodor), which cannot be had: told of a pull to
// refresh.
package eu.triodor.components.listview;

import java.util.Date;

public interface OnRefreshListener {

    /**
     * @param lastMdTime when the list was last refreshed, or null before the first refresh
     */
    void onRefresh(Date lastMdTime);
}
