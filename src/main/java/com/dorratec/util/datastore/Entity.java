/*
 * Base class for stored records. It finds the String field marked @Id by reflection and caches it
 * for each concrete class; getId and setId read and write that field, and save and delete hand the
 * object to the DataStore singleton.
 */
package com.dorratec.util.datastore;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.DataStore;
import unnamed.ExposedMarker;
import unnamed.Id;

@ExposedMarker
abstract public class Entity {

	/**
	 * Placeholder; each subclass declares its own lookup.
	 */
	public static Entity find(String id) { throw new RuntimeException("nyi"); }

	/**
	 * Placeholder; each subclass declares its own listing.
	 */
	public static List findAll() { throw new RuntimeException("nyi"); }

	private static ConcurrentHashMap<Class, Field> idFields = new ConcurrentHashMap<Class, Field>();

	public String getId() {
		try {
			return (String) getIdField().get(this);
		}
		catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private Field getIdField() {
		Field field = idFields.get(getClass());
		if (field == null) {
			for (Field f : getClass().getDeclaredFields()) {
				if (f.getAnnotation(Id.class) != null) {
					if (!(f.getType().equals(String.class)))
						throw new RuntimeException("@Id not a string");
					field = f;
				}
			}
			if (field == null)
				throw new RuntimeException("@Id missing");
			idFields.put(getClass(), field);
		}
		return field;
	}

	public void setId(String value) {
		try {
			getIdField().set(this, value);
		}
		catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void save() {
		DataStore.getInstance().save(this);
	}

	public void delete() {
		DataStore.getInstance().delete(this);
	}
}
