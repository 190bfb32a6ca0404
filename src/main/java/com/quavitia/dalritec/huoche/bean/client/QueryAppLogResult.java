/*
 * Adds nothing to the base parsing, so only the api code and validity checks are available.
 */
package com.quavitia.dalritec.huoche.bean.client;

public class QueryAppLogResult extends BaseQueryResult {

    public QueryAppLogResult(String json) {
        super(json);
    }

}
