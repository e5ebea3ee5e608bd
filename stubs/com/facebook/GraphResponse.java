// Stand-in for the Facebook Graph API's response (no network to Facebook); carries nothing.
package com.facebook;

public class GraphResponse {
}
