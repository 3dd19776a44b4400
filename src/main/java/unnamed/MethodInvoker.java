/*
 * Calls one declared method of a target object by reflection. The constructor resolves the method
 * by name and parameter types and makes it accessible, and invoke passes the arguments through.
 * Lookup failures, access failures and exceptions thrown by the called method all surface as
 * RuntimeException. For exceptions from the called method, that method's own exception becomes the
 * cause, so its message is kept instead of the reflective wrapper's.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Allows easy reflection-based method invocation.
 */
public final class MethodInvoker {
	private Method method;
	private Object target;

	private MethodInvoker(final Object target, final String methodName, final Class... parameterTypes) {
    	// As in FieldAccessor, the lookup uses the superclass of the target's runtime class.
    	this(target, target.getClass().getSuperclass(), methodName, parameterTypes);
	}

	public MethodInvoker(final Object target, final Class targetClass, final String methodName, final Class... parameterTypes) {
		this.target = target;
		try {
			method = targetClass.getDeclaredMethod(methodName, parameterTypes);
		} catch (final SecurityException e) {
			throw new RuntimeException(e.getMessage(), e);
		} catch (final NoSuchMethodException e) {
			throw new RuntimeException("Failed to find method " + targetClass.getSimpleName() + "." + methodName + "(" + Arrays.toString(parameterTypes) + ")", e);
		}
		method.setAccessible(true);
	}

	private Object invokeMethod(final Object... parameterValues) throws InvocationTargetException {
		try {
			return method.invoke(target, parameterValues);
		} catch (final IllegalAccessException e) {
			throw new RuntimeException("Failed to invoke " + target.getClass().getSimpleName() + "." + method.getName() + "()", e);
		}
	}

	/**
	 * The cause of an InvocationTargetException is what the invoked method threw. For example,
	 * IOException("closed") from the method becomes RuntimeException("closed") with that
	 * IOException as its cause.
	 */
	public final Object invoke(Object... parameterValues) {
		try {
			return invokeMethod(parameterValues);
		} catch (InvocationTargetException e) {
			Throwable t = e;
			if (e.getCause() != null) {
				t = e.getCause();
			}
			throw new RuntimeException(t.getMessage(), t);
		}
	}

}
