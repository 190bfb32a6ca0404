package com.quavitia.base;

/**
 * Lets callers look up a service by its type alone.
 */
public interface RestApiProvider {

	/**
	 * Get the Api Service for the server.
	 */
	<T> T getApiService(Class<T> clazz);
}
