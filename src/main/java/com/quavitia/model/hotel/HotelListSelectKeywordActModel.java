/*
 * Reuses the search form's keyword picker model unchanged, overriding only the broadcast action,
 * so picks made here go out under an action of their own.
 */
package com.quavitia.model.hotel;

import com.quavitia.core.KxApplication;

/**
 * The hotel list's keyword picker model: the same landmarks as the search form's picker (its
 * brother hands them over), with the pick broadcast to the list's model.
 */
public class HotelListSelectKeywordActModel extends HotelSelectKeywordActModel {
	public static final String SelectedKeywordBroadcast = "HotelListSelectKeywordActModel.SelectedKeywordBroadcast";

	public HotelListSelectKeywordActModel(KxApplication app) {
		super(app);
	}

	/**
	 * The base class's select builds its Intent from this action.
	 */
	@Override
	protected String getSelectedBroadcast() {
		return SelectedKeywordBroadcast;
	}
}
