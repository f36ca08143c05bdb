/* Stand-in for the Facebook SDK's com.facebook.GraphResponse: the reply of a Graph request. */
package com.facebook;

public class GraphResponse {

    private final String rawResponse;

    GraphResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    /** The reply's JSON text, as the Graph API sends it. */
    public String getRawResponse() {
        return rawResponse;
    }
}
