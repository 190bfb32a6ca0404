/*
 * Keeps a list of host rewrite rules, persisted as JSON in the data preferences, and applies them
 * to outgoing URLs and, in reverse, to incoming bodies. The constructor loads the list. add,
 * delete and deleteAll change only memory until save writes it back. The list stays null until it
 * is loaded or first added to. mapUrl replaces each rule's from with its to, including
 * slash-escaped JSON forms, and mapUrlBack does the inverse.
 */
package com.quavitia.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class ServerHostMapping {

    private List<HostMapping> mappingList;
    protected SharedPreferences dataStore;
    public static final String HOST_MAPPING_KEY = "hostMappings";

    public List<HostMapping> getMappingList() {
        return mappingList;
    }

    @Inject
    public ServerHostMapping(Context ctx) {
        this.dataStore = ctx.getSharedPreferences(Consts.DATA_PREFERENCE, Context.MODE_PRIVATE);
        init();
    }

    /**
     * A missing key leaves mappingList unchanged, so calling init again keeps in-memory rules. A
     * stored value replaces them.
     */
    public ServerHostMapping init() {
        String hostMappings = dataStore.getString(HOST_MAPPING_KEY, null);
        if (hostMappings != null) {
            Gson gson = new Gson();
            mappingList = gson.fromJson(hostMappings, new TypeToken<List<HostMapping>>(){}.getType());
        }

        return this;
    }

    public void save() {
        // An emptied list is still written, so deleteAll followed by save clears the persisted
        // rules. A list that was never created leaves the stored value untouched.
        if (mappingList != null) {
            Gson gson = new Gson();
            String hostMapping = gson.toJson(mappingList, new TypeToken<List<HostMapping>>() {}.getType());

            dataStore.edit().putString(HOST_MAPPING_KEY, hostMapping).apply();
        }
    }

    public ServerHostMapping add(HostMapping mapping) {
        if (mappingList == null) {
            mappingList = new ArrayList<HostMapping>();
        }
        mappingList.add(mapping);
        return this;
    }

    public ServerHostMapping add(String from, String to) {
        HostMapping hostMapping = new HostMapping();
        hostMapping.setMapping(from, to);

        add(hostMapping);
        return this;
    }

    public ServerHostMapping add(String name, String from, String to) {
        HostMapping hostMapping = new HostMapping();
        hostMapping.setName(name);
        hostMapping.setMapping(from, to);

        add(hostMapping);
        return this;
    }

    public ServerHostMapping delete(HostMapping mapping) {
        if (mappingList != null && mappingList.contains(mapping)) {
            mappingList.remove(mapping);
        }

        return this;
    }

    public ServerHostMapping deleteAll() {
        if (mappingList != null) {
            mappingList.clear();
        }

        return this;
    }

    /**
     * Returns the input unchanged when no rule matches. Only the first rule whose from is equal is
     * used.
     */
    public String getFirstMappingTo(String from) {
        String to = from;
        if (mappingList != null) {
            for (HostMapping mapping : mappingList) {
                if (mapping.getFrom().equals(from)) {
                    to = mapping.getTo();
                    break;
                }
            }
        }

        return to;
    }

    public String mapUrl(String origin) {
        String localUrl = origin;
        if (mappingList != null) {
            for (HostMapping mapping : getMappingList()) {
                // Rules apply in list order to the progressively rewritten string, but each match
                // is tested against the original. A from that appears only after an earlier
                // replacement is therefore skipped.
                if (origin.contains(mapping.getFrom())) {
                    localUrl = localUrl.replace(mapping.getFrom(), mapping.getTo());
                }

                String jsonfrom = mapping.getFrom().replace("/", "\\/");
                String jsonto = mapping.getTo().replace("/", "\\/");
                if (!jsonfrom.equals(mapping.getFrom()) && origin.contains(jsonfrom)) {
                    localUrl = localUrl.replace(jsonfrom, jsonto);
                }
            }
        }

        return localUrl;

    }

    public String mapUrlBack(String inputBody){
        String localUrl = inputBody;
        if (mappingList != null) {
            for (HostMapping mapping : getMappingList()) {
                if(inputBody.contains(mapping.getTo())){
                    localUrl = localUrl.replace(mapping.getTo(), mapping.getFrom());
                }

                String jsonfrom = mapping.getFrom().replace("/","\\/");
                String jsonto = mapping.getTo().replace("/", "\\/");
                // Unlike mapUrl, this pass runs even when to has no slash, in which case it
                // repeats the plain replacement on the already rewritten string.
                if (inputBody.contains(jsonto)) {
                    localUrl = localUrl.replace(jsonto, jsonfrom);
                }
            }
        }
        return localUrl;
    }

    public boolean hasMapping(HostMapping mapping) {
        return mappingList != null && mappingList.contains(mapping);
    }

    public boolean hasMapping(String from) {
        if (mappingList == null) {
            return false;
        } else {
            // The probe sets only from, so the result depends on how HostMapping.equals compares
            // it with stored mappings that also have a to.
            HostMapping mapping = new HostMapping();
            mapping.setFrom(from);
            return mappingList.contains(mapping);
        }
    }
}
