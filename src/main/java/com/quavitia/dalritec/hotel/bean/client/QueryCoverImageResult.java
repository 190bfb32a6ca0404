/*
 * Turns the "data" field of a reply into a list of cover entries, each with a title, a link and a
 * set of images with sizes. The constructor parses right away, and getCoverList returns the
 * result, which is empty rather than null when nothing could be read.
 */
package com.quavitia.dalritec.hotel.bean.client;

import com.quavitia.dalritec.hotel.bean.CoverImage;
import com.quavitia.dalritec.hotel.bean.CoverImageUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QueryCoverImageResult extends BaseQueryResult {

    /**
     * Scratch references reused for each entry while parsing; only mCoverList is exposed.
     */
    private CoverImage mCoverImage;
    private List<CoverImage> mCoverList = new ArrayList<CoverImage>(); // 封面图片列表

    private List<CoverImageUrl> mList;

    public QueryCoverImageResult(String json) {
        super(json);

        resolveConverImage();
    }

    public List<CoverImage> getCoverList() {
        return mCoverList;
    }

    private void resolveConverImage() {
        if (null != mJsonRootObject) {
            // Read as text and parsed again, so "data" may be either a JSON array or a string
            // holding the array's JSON text; any other value leaves the list empty.
            String data = mJsonRootObject.optString("data");

            if (null != data) {
                try {
                    Object value = new JSONTokener(data).nextValue();
                    JSONArray coverArray = value instanceof JSONArray ? (JSONArray) value : null;

                    if (null != coverArray) {

                        for (int i = 0; i < coverArray.length(); i++) {
                            JSONObject imObject = coverArray.optJSONObject(i);

                            if (null != imObject) {
                                mCoverImage = new CoverImage();
                                mCoverImage.setmTitle(imObject.optString("title"));
                                mCoverImage.setmMesUrl(imObject.optString("url"));

                                JSONArray imageObje = imObject.optJSONArray("images");
                                if (null != imageObje) {
                                    // Images are appended straight into the list held by the
                                    // CoverImage, so getmImageUrl must return a list that accepts
                                    // additions.
                                    mList = mCoverImage.getmImageUrl();

                                    for (int j = 0; j < imageObje.length(); j++) {
                                        JSONObject jsonObject = imageObje.optJSONObject(j);

                                        if (null != jsonObject) {
                                            CoverImageUrl mImageUrl = new CoverImageUrl();
                                            // A missing width or height reads as 0 and a missing
                                            // url as an empty string, per optInt and optString.
                                            mImageUrl.setmHeight(jsonObject.optInt("height"));
                                            mImageUrl.setmWidth(jsonObject.optInt("width"));
                                            mImageUrl.setmImageUrl(jsonObject.optString("url"));

                                            mList.add(mImageUrl);
                                        }
                                    }
                                }

                                // Added even when it has no "images" array, in which case its
                                // image list is left as CoverImage provides it.
                                mCoverList.add(mCoverImage);
                            }

                        }
                    }
                } catch (JSONException e) {
                    // Only nextValue can throw here, before anything is added, so a parse failure
                    // leaves mCoverList empty.
                    e.printStackTrace();
                }
            }
        }
    }
}
