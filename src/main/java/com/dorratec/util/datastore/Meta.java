/*
 * Stored metadata entry that holds its value as text, with int helpers that convert to and from
 * decimal strings.
 */
package com.dorratec.util.datastore;

import java.util.List;

import unnamed.DataStore;
import unnamed.ExposedMarker;
import unnamed.Id;

/**
 * Persistent metadata value.
 * 
 */
@ExposedMarker
public class Meta extends Entity {

    @Id public String id;
    public String value = "";

    public Meta() { }

    /**
     * Throws NumberFormatException for the empty default or any non-integer text.
     */
    public int intValue() { return Integer.parseInt(value); }

    public void setValue(int i) { value = String.valueOf(i); }
    
    public static Meta find(String id) {
	    return (Meta) DataStore.getInstance().get(Meta.class, id);
    }
    
    public static List findAll() {
	    return DataStore.getInstance().list(Meta.class);
    }
    
}
