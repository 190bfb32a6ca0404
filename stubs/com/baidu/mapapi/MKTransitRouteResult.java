// Stand-in for the Baidu map SDK (old com.baidu.mapapi): a transit route search's result. The stand-in MKSearch runs no such
// search; the type is here for MKSearchListener's callbacks.
package com.baidu.mapapi;

public class MKTransitRouteResult {
}
