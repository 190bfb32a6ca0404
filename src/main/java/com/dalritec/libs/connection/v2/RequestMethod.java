package com.dalritec.libs.connection.v2;

/**
 * getHttpUriRequest sends any value other than POST as a GET.
 */
public enum RequestMethod {
    GET, // get
    POST, // post
}
