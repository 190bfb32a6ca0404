/*
 * Runs the search form's keyword screen unchanged but supplies a HotelListSelectKeywordActModel,
 * so where a pick goes depends on that model's select.
 */
package com.quavitia.hotel;

import com.quavitia.core.KxActModel;
import com.quavitia.model.hotel.HotelListSelectKeywordActModel;

/** The hotel list's keyword picker: the search form's, with the pick sent to the list's model. */
public class HotelListSelectKeywordActivity extends HotelSelectKeywordActivity {
	@Override
	protected KxActModel onCreateActModel() {
		return new HotelListSelectKeywordActModel(app);
	}
}
