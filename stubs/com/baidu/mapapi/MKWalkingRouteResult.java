// Stand-in for the Baidu map SDK (old com.baidu.mapapi): a walking route search's result. The stand-in MKSearch runs no such
// search; the type is here for MKSearchListener's callbacks.
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
