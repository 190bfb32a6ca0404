/*
 * Plain mutable pair of a key string and a value string.
 */
package com.quavitia.dalritec.hotel.bean;

public class KeyValue {
	public String key;
	public String value;
}
