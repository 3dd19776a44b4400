/*
 * Stores configuration text values by key through the DataStore singleton; getValue supplies a
 * fallback for absent keys and merge writes values.
 */
package com.dorratec.jetprof.persist.app;

import com.dorratec.util.datastore.Entity;

import java.util.List;

import unnamed.DataStore;
import unnamed.ExposedMarker;
import unnamed.Id;

/**
 * Persistent conf value.
 * 
 */
@ExposedMarker
public class ConfItem extends Entity {

    @Id public String key;
    public String value;

    public ConfItem() { }

    public static ConfItem find(String id) {
	    return (ConfItem) DataStore.getInstance().get(ConfItem.class, id);
    }
    
    public static List findAll() {
	    return DataStore.getInstance().list(ConfItem.class);
    }

    public static String getValue(String key, String ifNull) {
        ConfItem c = find(key);
        return c != null ? c.value : ifNull;
    }
    
    /**
     * Updates an existing item in place or creates one with this key, then saves either way, so
     * repeated calls keep a single entry per key.
     */
    public static void merge(String key, String value) {
    	ConfItem c = find(key);
    	if (c == null) {
    		c = new ConfItem();
    		c.key = key;
    	}
    	c.value = value;
    	c.save();
    }
}
