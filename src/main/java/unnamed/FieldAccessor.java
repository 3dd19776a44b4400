/*
 * Reads and writes one declared field of a target object by reflection. The field is looked up
 * once in the constructor and made accessible, so later getValue and setValue calls also reach
 * private fields. Lookup and access failures are rethrown as RuntimeException, so callers never
 * handle checked reflection exceptions.
 */
package unnamed;

import java.lang.reflect.Field;

/**
 * Provides access to fields via reflection.
 */
public final class FieldAccessor {

	private Field field;
	private Object target;

	/**
	 * Looks the field up on the superclass of the target's runtime class, not on the class itself.
	 * SshConnection uses this to reach a field declared in its parent Connection; a field declared
	 * further up fails with "Failed to find field".
	 */
	public FieldAccessor(final Object target, final String fieldName) {
		this(target, target.getClass().getSuperclass(), fieldName);
	}

	public FieldAccessor(final Object target, final Class targetClass, final String fieldName) {
		this.target = target;
		try {
			// getDeclaredField sees only fields declared directly in targetClass, never inherited
			// ones.
			field = targetClass.getDeclaredField(fieldName);
		} catch (final SecurityException e) {
			throw new RuntimeException(e.getMessage(), e);
		} catch (final NoSuchFieldException e) {
			throw new RuntimeException("Failed to find field " + targetClass.getSimpleName() + "." + fieldName, e);
		}
		field.setAccessible(true);
	}

	public final Object getValue() {
		try {
			return field.get(target);
		} catch (final IllegalAccessException e) {
			throw new RuntimeException("Failed to get " + target.getClass().getSimpleName() + "." + field.getName(), e);
		}
	}

	public final void setValue(final Object value) {
		try {
			field.set(target, value);
		} catch (final IllegalAccessException e) {
			throw new RuntimeException("Failed to set " + target.getClass().getSimpleName() + "." + field.getName(), e);
		}
	}
}
