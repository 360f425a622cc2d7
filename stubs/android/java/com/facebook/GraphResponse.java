// Stand-in for the Facebook SDK (com.facebook.GraphResponse): the response to a Graph request.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
