/*
 * The two callbacks an activity gets around a query: its named start and its result.
 */
package com.quavitia.core.query;

/** What an activity hears of its model's queries. */
public interface ActQueryListener {
	void onQueryStart(String _name);

	void onQueryCompleled(QueryResult _result);
}
