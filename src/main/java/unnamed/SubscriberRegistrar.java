/*
 * Holds one shared AnnotatedEventService for the class and offers static register and publish on
 * it. register scans the subscriber's public methods, inherited ones included, for
 * EventSubscriber. For each match it works out the event type, wraps the method in a
 * BaseProxySubscriber and subscribes it strongly. publish hands events to that same bus.
 */
package unnamed;

import java.lang.reflect.Method;

import org.bushe.swing.event.annotation.BaseProxySubscriber;
import org.bushe.swing.event.annotation.EventSubscriber;
import org.bushe.swing.event.annotation.UseTheClassOfTheAnnotatedMethodsParameter;

public final class SubscriberRegistrar {
    private static final AnnotatedEventService bus = new AnnotatedEventService();

    /**
     * Registers subscriber methods annotated with {@link EventSubscriber} on the
     * subscriber. Unless the annotation names an event class, the subscriber will
     * be subscribed to the event class that is the single parameter of the method.
     */
    public static void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        Method[] methods = subscriber.getClass().getMethods();
        for (Method m : methods) {
            EventSubscriber annot = m.getAnnotation(EventSubscriber.class);
            if (annot != null) {
                Class<?> eventType = annot.eventClass();
                if (eventType == null) {
                    throw new IllegalArgumentException("Event class cannot be null for EventSubscriber annotation");
                }
                // The default marker class means the type comes from the method's first parameter,
                // so handle(Foo e) subscribes to Foo. A method without parameters is rejected.
                if (UseTheClassOfTheAnnotatedMethodsParameter.class.equals(eventType)) {
                    Class[] parameterTypes = m.getParameterTypes();
                    if (parameterTypes.length <= 0) {
                        throw new RuntimeException("Expected annotated method to have one parameter.");
                    }
                    eventType = parameterTypes[0];
                }
                int priority = annot.priority();
                // The proxy carries the annotation's reference strength and priority, while the
                // proxy itself is held strongly by the bus.
                BaseProxySubscriber proxy = new BaseProxySubscriber(subscriber, m, annot.referenceStrength(), priority, bus, eventType, false);
                // exact subscribes to that class only; otherwise events of subclasses of eventType
                // also reach the method.
                if (annot.exact()) {
                    bus.subscribeExactlyStrongly(eventType, proxy);
                } else {
                    bus.subscribeStrongly(eventType, proxy);
                }
            }
        }
    }

    /**
     * Publish an event.
     */
    public static void publish(Object event) {
        bus.publish(event);
    }
}
