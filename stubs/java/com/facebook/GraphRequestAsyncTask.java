/* Stand-in for the Facebook SDK's com.facebook.GraphRequestAsyncTask: the handle of a started Graph request. */
package com.facebook;

public class GraphRequestAsyncTask {

    GraphRequestAsyncTask() {
    }
}
