/*
 * Turns a request's original material into a signed request URI. getRequestUri appends key,
 * timestamp, user-agent digest and nonce parameters, then getParametersSignature builds a base
 * string of HTTP method, normalized URI and sorted, percent-encoded parameters (query, the scheme,
 * and form body fields when the body is form-encoded) and passes it to the native signer, whose
 * result becomes __skcy. The same five values are copied into headers held in a request wrapper,
 * which getHeaders exposes only after getRequestUri has run. The material object is set once at
 * construction and is only read here.
 */
package com.meituan.android.common.candy;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.RequestWrapper;

@SuppressWarnings("ConstantConditions")
public class CandyPreprocessor {

    /**
     * Shared static table of character-to-escape pairs, filled once by the static block;
     * specialPercentEncode picks its replacements from it by key.
     */
    public static final Map<String, String> percentEncodingMap =
            new HashMap<String, String>();

    /**
     * Created lazily by addParamsHeaders on the first getRequestUri call and never replaced, so
     * later calls on the same instance keep the first call's header values.
     */
    RequestWrapper requestWrapper;

    static {
        percentEncodingMap.put("!", "%21");
        percentEncodingMap.put("#", "%23");
        percentEncodingMap.put("$", "%24");
        percentEncodingMap.put("&", "%26");
        percentEncodingMap.put("'", "%27");
        percentEncodingMap.put("(", "%28");
        percentEncodingMap.put(")", "%29");
        percentEncodingMap.put("*", "%2A");
        percentEncodingMap.put("+", "%2B");
        percentEncodingMap.put(",", "%2C");
        percentEncodingMap.put("/", "%2F");
        percentEncodingMap.put(":", "%3A");
        percentEncodingMap.put(";", "%3B");
        percentEncodingMap.put("=", "%3D");
        percentEncodingMap.put("?", "%3F");
        percentEncodingMap.put("@", "%40");
        percentEncodingMap.put("[", "%5B");
        percentEncodingMap.put("]", "%5D");
        percentEncodingMap.put("\n", "%0A");
        percentEncodingMap.put("\r", "%0D");
        percentEncodingMap.put("\r\n", "%0D%0A");
        percentEncodingMap.put(" ", "%20");
        percentEncodingMap.put("\"", "%22");
        percentEncodingMap.put("%", "%25");
        percentEncodingMap.put("-", "%2D");
        percentEncodingMap.put(".", "%2E");
        percentEncodingMap.put("<", "%3C");
        percentEncodingMap.put(">", "%3E");
        percentEncodingMap.put("\\", "%5C");
        percentEncodingMap.put("^", "%5E");
        percentEncodingMap.put("_", "%5F");
        percentEncodingMap.put("`", "%60");
        percentEncodingMap.put("{", "%7B");
        percentEncodingMap.put("|", "%7C");
        percentEncodingMap.put("}", "%7D");
        percentEncodingMap.put("~", "%7E");
    }

    private static final String TAG = "CandyPreprocessor ";
    CandyOriginalMaterial candyOriginalMaterial;

    public CandyPreprocessor(CandyOriginalMaterial candyOriginalMaterial) {
        this.candyOriginalMaterial = candyOriginalMaterial;
    }

    /**
     * Returns null until getRequestUri has reached addParamsHeaders.
     */
    public Header[] getHeaders() {
        return requestWrapper == null ? null : requestWrapper.getAllHeaders();
    }

    /**
     * Checks run in this order and any failure throws before the URI is touched: context,
     * material, non-empty signature key, original URI.
     */
    public URI getRequestUri(Context context) throws Exception {
        if (null == context) {
            throw new Exception("CandyPreprocessor context is null");
        }
        if (null == candyOriginalMaterial) {
            throw new Exception("CandyPreprocessor CandyOriginalMaterial is null");
        }
        if (TextUtils.isEmpty(candyOriginalMaterial.getSignatureKey())) {
            throw new Exception("CandyPreprocessor Key is null");
        }
        if (null == candyOriginalMaterial.getOriginalUri()) {
            throw new Exception("CandyPreprocessor finalURI is null");
        }
        // Converting through the ASCII form lets the Android Uri builder append parameters while
        // keeping the query the original URI already had.
        Uri originalUri =
                Uri.parse(candyOriginalMaterial.getOriginalUri().toASCIIString());
        Uri.Builder builder = originalUri.buildUpon();
        builder.appendQueryParameter("__skck", candyOriginalMaterial.getSignatureKey());
        // Timestamp is the current time in milliseconds, written as a decimal string.
        builder.appendQueryParameter("__skts", "" + System.currentTimeMillis());
        if (null != candyOriginalMaterial.getUserAgent()) {
            // The user agent is sent only as its MD5 hex digest; a null user agent is hashed as
            // the empty string, so __skua is present either way.
            builder.appendQueryParameter("__skua", md5(candyOriginalMaterial.getUserAgent()));
        } else {
            builder.appendQueryParameter("__skua", md5(""));
        }
        builder.appendQueryParameter("__skno", UUID.randomUUID().toString());
        // Runs after the four parameters above are appended, so they are part of the signed list;
        // __skcy itself is appended afterwards and so is not signed.
        String parametersSignature = getParametersSignature(builder, context);
        // A null or empty signature, e.g. when the native call failed, leaves __skcy out of the
        // URI.
        if (!TextUtils.isEmpty(parametersSignature)) {
            builder.appendQueryParameter("__skcy", parametersSignature);
        }
        // Header values are read back from the builder, so they match the query values just
        // appended.
        addParamsHeaders(builder);
        return URI.create(builder.toString());
    }

    String getParametersSignature(Uri.Builder builder, Context context) throws Exception {
        if (null == builder) {
            throw new Exception("CandyPreprocessor getParametersSignature builder is null");
        }
        String normalizedURI = baseString();
        if (TextUtils.isEmpty(normalizedURI)) {
            throw new Exception("CandyPreprocessor getParametersSignature normalizedURI is null");
        }
        List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
        // Query keys and values are decoded with Uri.decode, which leaves a "+" as a literal plus.
        appendList(list, builder, false);

        // The scheme is signed as a pseudo-parameter __sksc but is never added to the outgoing
        // URI.
        Map.Entry<String, String> sksc =
                new MyEntry<String, String>("__sksc", candyOriginalMaterial.getScheme());
        list.add(sksc);

        // A form body is parsed as if it were a query string by prefixing "/?", and its fields are
        // then signed alongside the query parameters.
        if (formURLEncoded()) {
            Uri contentUri =
                    Uri.parse("/?" + new String(candyOriginalMaterial.getPostContent()));
            Uri.Builder contentBuilder = contentUri.buildUpon();
            appendList(list, contentBuilder, true);
        }
        // Encoding happens before sorting, so the order compares encoded strings.
        List<Map.Entry<String, String>> percentList = getPercentList(list);
        dictionarySort(percentList);
        String normalizedParameters = getNormalizedParameters(percentList);
        String baseString =
                candyOriginalMaterial.getHttpMethod() + " " + normalizedURI + " " + normalizedParameters;
        String key = "candyKey";
        // Returns null when the native library cannot be loaded or the call throws.
        String parametersSignature = CandyJni.getCandyDataWithKeyForJava(context, baseString.getBytes(), key);
        // For a non-form body the first result is replaced by a signature over the base string
        // bytes directly followed by the raw body bytes, with no separator between them.
        if (!formURLEncoded() && null != candyOriginalMaterial.getPostContent()) {
            // non-form bodies are signed together with the base string
            byte[] baseByte = baseString.getBytes();
            byte[] baseByteConcat = new byte[baseByte.length + candyOriginalMaterial.getPostContent().length];
            System.arraycopy(baseByte, 0, baseByteConcat, 0, baseByte.length);
            System.arraycopy(candyOriginalMaterial.getPostContent(), 0, baseByteConcat, baseByte.length, candyOriginalMaterial.getPostContent().length);
            parametersSignature = CandyJni.getCandyDataWithKeyForJava(context, baseByteConcat, key);
        }
        return parametersSignature;
    }

    /**
     * Only the first call on an instance fills the wrapper; later calls leave existing headers
     * unchanged.
     */
    void addParamsHeaders(Uri.Builder builder) {
        if (null == builder) {
            return;
        }
        if (null == requestWrapper) {
            try {
                requestWrapper = new RequestWrapper(new HttpPost());
                requestWrapper.addHeader("__skck", builder.build().getQueryParameter("__skck"));
                requestWrapper.addHeader("__skts", builder.build().getQueryParameter("__skts"));
                requestWrapper.addHeader("__skno", builder.build().getQueryParameter("__skno"));
                requestWrapper.addHeader("__skua", builder.build().getQueryParameter("__skua"));
                requestWrapper.addHeader("__skcy", builder.build().getQueryParameter("__skcy"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    String baseString() throws Exception {
        if (null == candyOriginalMaterial) {
            throw new Exception("CandyPreprocessor baseString candyOriginalMaterial is null");
        }
        if (TextUtils.isEmpty(candyOriginalMaterial.getScheme())) {
            throw new Exception("CandyPreprocessor baseString Scheme is null");
        }

        String base;
        if (TextUtils.isEmpty(candyOriginalMaterial.getUser())) {
            base = candyOriginalMaterial.getScheme()+ "://";
        } else {
            base = candyOriginalMaterial.getScheme() + "://" + candyOriginalMaterial.getUser() + ":" + candyOriginalMaterial.getPass() + "@";
        }
        if (candyOriginalMaterial.getPort() == -1 || candyOriginalMaterial.getPort() == 80) {
            //noinspection StringConcatenationMissingWhitespace
            base = base + candyOriginalMaterial.getHost();
        } else {
            //noinspection StringConcatenationMissingWhitespace
            base = base + candyOriginalMaterial.getHost() + ":" + candyOriginalMaterial.getPort();
        }
        if (TextUtils.isEmpty(candyOriginalMaterial.getPath())) {
            base = base + "/";
        } else {
            base = base + candyOriginalMaterial.getPath();
        }
        return base;
    }

    /**
     * Entries with an empty key, such as from "=v", are dropped; empty values are kept.
     */
    void appendOneEntry(List<Map.Entry<String, String>> list, Map.Entry<String, String> entry) {
        if (!TextUtils.isEmpty(entry.getKey())) {
            list.add(entry);
        }
    }

    /**
     * The body flag picks the decoder: URLDecoder for form bodies, where "+" means space, and
     * Uri.decode for the query string.
     */
    void appendList(List<Map.Entry<String, String>> list, Uri.Builder builder, boolean body) {
        if (null == list || null == builder || null == builder.build()) {
            return;
        }
        String encodeString = builder.build().getEncodedQuery();
        List<Map.Entry<String, String>> listTmp = new ArrayList<Map.Entry<String, String>>();
        appendList(listTmp, encodeString);
        for (Map.Entry<String, String> entry : listTmp) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (body) {
                try {
                    key = URLDecoder.decode(key, "utf-8");
                    value = URLDecoder.decode(value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // On failure the remaining entries are skipped, but those already added stay
                    // in the list.
                    return;
                }
            } else {
                key = Uri.decode(key);
                value = Uri.decode(value);
            }
            Map.Entry<String, String> oneEntry = new MyEntry<String, String>(key, value);
            appendOneEntry(list, oneEntry);
        }
    }

    /**
     * Splits on "&" and then on the first "="; e.g. "a=b=c&d&&e" gives (a, "b=c"), (d, ""), (e,
     * "") because the empty segment between "&&" has an empty key and is dropped.
     */
    void appendList(List<Map.Entry<String, String>> list, String allKeyValue) {
        if (null == list || TextUtils.isEmpty(allKeyValue)) {
            return;
        }
        String[] keyValues = allKeyValue.split("&");
        for (String keyValue : keyValues) {
            String[] parts = keyValue.split("=", 2);
            if (null == parts || parts.length < 1) {
                continue;
            }
            Map.Entry<String, String> entry;
            if (parts.length == 1) {
                entry = new MyEntry<String, String>(parts[0], "");
            } else {
                entry = new MyEntry<String, String>(parts[0], parts[1]);
            }
            appendOneEntry(list, entry);
        }
    }

    /**
     * Reports whether a one-character key is a regex metacharacter, so specialPercentEncode can
     * escape it with a backslash before handing it to replaceAll as a pattern.
     */
    boolean isRegularKey(String key) {
        boolean isKey = false;

        if (key.contentEquals("^") ||
                key.contentEquals("$") ||
                key.contentEquals("(") ||
                key.contentEquals(")") ||
                key.contentEquals("[") ||
                key.contentEquals("]") ||
                key.contentEquals("{") ||
                key.contentEquals("}") ||
                key.contentEquals(".") ||
                key.contentEquals("?") ||
                key.contentEquals("+") ||
                key.contentEquals("|") ||
                key.contentEquals("*") ||
                key.contentEquals("\\")) {
            isKey = true;
        }
        return isKey;
    }

    /**
     * Uri.encode leaves letters, digits and _-!.~'()* unescaped and UTF-8 percent-encodes the
     * rest; the second step then escapes ! ' ( ) *, e.g. "a b!" becomes "a%20b" and then
     * "a%20b%21".
     */
    String doPercentEncode(String value) {
        String percentValue = Uri.encode(value, "-._~");
        return specialPercentEncode(percentValue);
    }

    String specialPercentEncode(String value) {
        String percentValue = value;
        Iterator<Map.Entry<String, String>> iter = percentEncodingMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            // Only these five characters are replaced; none of their escapes contain another of
            // the five, so the map's iteration order does not change the result.
            if (entry.getKey().contentEquals("!") ||
                    entry.getKey().contentEquals("'") ||
                    entry.getKey().contentEquals("(") ||
                    entry.getKey().contentEquals(")") ||
                    entry.getKey().contentEquals("*")) {
                // replaceAll treats its first argument as a regex, so ( ) and * get a leading
                // backslash while ! and ' are used as they are.
                percentValue = percentValue.replaceAll(isRegularKey(entry.getKey()) ?
                        "\\" + entry.getKey() : entry.getKey(), entry.getValue());
            }
        }
        return percentValue;
    }

    List<Map.Entry<String, String>> getPercentList(List<Map.Entry<String, String>> list) {
        List<Map.Entry<String, String>> percentList =
                new ArrayList<Map.Entry<String, String>>();
        for (Map.Entry<String, String> entry : list) {
            Map.Entry<String, String> percentEntry = new MyEntry<String, String>(doPercentEncode(entry.getKey()),
                    doPercentEncode(entry.getValue()));
            percentList.add(percentEntry);
        }
        return percentList;
    }

    /**
     * Joins entries as key=value separated by "&" and strips the trailing "&"; an empty list
     * yields the empty string.
     */
    String getNormalizedParameters(List<Map.Entry<String, String>> percentList) {
        String normalizedParameters = "";
        for (Map.Entry<String, String> entry : percentList) {
            //noinspection StringConcatenationMissingWhitespace
            normalizedParameters = normalizedParameters + entry.getKey() + "=" + entry.getValue() + "&";
        }
        if (normalizedParameters.endsWith("&")) {
            normalizedParameters = normalizedParameters.subSequence(0, normalizedParameters.length() - 1).toString();
        }
        return normalizedParameters;
    }

    /**
     * True when any header named content-encoding, compared case-insensitively, has a value that
     * contains "gzip" once lowercased.
     */
    private boolean isGzipContentEncoding() {
        Map<String, String> headers = candyOriginalMaterial.getOriginalHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if ((entry.getKey()).equalsIgnoreCase("content-encoding")) {
                    if (entry.getValue().toLowerCase().contains("gzip")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Form handling applies only when the body is not gzip-encoded and the content type contains
     * the form-urlencoded type; otherwise the raw body bytes are signed instead of its fields.
     */
    boolean formURLEncoded() {
        boolean formEncoded = false;
        if (!isGzipContentEncoding()) {
            String contentType = candyOriginalMaterial.getContentType();
            if (null != contentType &&
                    contentType.contains("application/x-www-form-urlencoded")) {
                formEncoded = true;
            }
        }
        return formEncoded;
    }

    /**
     * Collections.sort is stable, so sorting by value and then by key orders entries by key with
     * equal keys ordered by value; e.g. (b,2), (a,9), (b,1) becomes (a,9), (b,1), (b,2).
     */
    void dictionarySort(List percentList) {
        Collections.sort(percentList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                String left = o1.getValue();
                String right = o2.getValue();
                // String.compareTo compares UTF-16 code units, so uppercase letters sort before
                // "_" and "_" sorts before lowercase letters.
                return left.compareTo(right);
            }
        });

        Collections.sort(percentList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                String left = o1.getKey();
                String right = o2.getKey();
                return left.compareTo(right);
            }
        });
    }

    /**
     * Returns null for null input and "" if the digest cannot be computed; otherwise a lowercase
     * hex string of 32 characters.
     */
    String md5(String value) {
        String text = value;
        if (null != value) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(value.getBytes());
                text = new BigInteger(1, md.digest()).toString(16);

                // BigInteger drops leading zeros, so a digest whose first byte is 0x0f prints 31
                // digits and needs one "0" prepended.
                while (text.length() < 32) {
                    //noinspection StringConcatenationMissingWhitespace
                    text = "0" + text;
                }
            } catch (Exception e){
                text = "";
            }
        }
        return text;
    }

    /**
     * Minimal entry pairing a fixed key with a replaceable value; it does not override equals or
     * hashCode, so two entries with the same contents do not compare equal.
     */
    class MyEntry<K, V> implements Map.Entry<K, V> {
        private final K key;
        private V value;

        public MyEntry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            V oldValue = this.value;
            this.value = value;
            return oldValue;
        }
    }

}
