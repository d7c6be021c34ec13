// Stand-in for the Baidu Map SDK's TransitRouteResult (com.baidu.mapapi.search.route); own code written from the app's callers.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
