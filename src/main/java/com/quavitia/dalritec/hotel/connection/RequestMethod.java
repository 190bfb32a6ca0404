/*
 * The two HTTP methods a Request can build. Anything that is not POST is sent as GET.
 */
package com.quavitia.dalritec.hotel.connection;

public enum RequestMethod {
	GET, POST
}
