/*
 * Contract for any source that returns a UUID string.
 */
package com.quavitia.base;

public interface UUIDProvider {
	String getUUID();
}
