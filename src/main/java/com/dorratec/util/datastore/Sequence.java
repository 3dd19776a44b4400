/*
 * Stored named counter whose value is decimal text starting at "0".
 */
package com.dorratec.util.datastore;

import java.util.List;

import unnamed.DataStore;
import unnamed.ExposedMarker;
import unnamed.Id;

/**
 * Persistent sequence.
 * 
 */
@ExposedMarker
public class Sequence extends Entity {

    @Id public String id;
    public String value = "0";

    public Sequence() { }

    /**
     * Increments the value and returns the new text, so the first call gives "1". It does not
     * save, and past Integer.MAX_VALUE it wraps to a negative number.
     */
    public synchronized String next() {
        int i = Integer.parseInt(value);
        i++;
        value = String.valueOf(i);
        return value;
    }
    
    public static Sequence find(String id) {
	    return (Sequence) DataStore.getInstance().get(Sequence.class, id);
    }
    
    public static List findAll() {
	    return DataStore.getInstance().list(Sequence.class);
    }
}
