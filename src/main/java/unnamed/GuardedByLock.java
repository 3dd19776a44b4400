package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Documents the lock that guards a field.
 */
@Documented
@Target(ElementType.FIELD)
public @interface GuardedByLock {
    String lock();
}
