package unnamed;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.bushe.swing.event.SwingEventService;
import org.bushe.swing.event.annotation.BaseProxySubscriber;
import org.bushe.swing.event.annotation.EventSubscriber;
import org.bushe.swing.event.annotation.UseTheClassOfTheAnnotatedMethodsParameter;
import org.bushe.swing.exception.SwingException;

/**
 * Event service that registers annotated subscriber methods on itself and routes handler
 * exceptions to ExceptionHandler.
 */
public final class AnnotatedEventService extends SwingEventService {

    private final Logger log = Logger.getLogger(getClass());

    public AnnotatedEventService() {
        super(1000L);
    }

    /**
     * Registers all methods annotated with the EventSubscriber on the <code>subscriberImpl</code>
     * object.
     * 
     * @param subscriberImpl the object that has methods to process events.
     */
    private void registerSubscribers(Object subscriberImpl) {
        if (subscriberImpl == null) {
            return;
        }
        Method[] methods = subscriberImpl.getClass().getMethods();
        for (Method m : methods) {
            EventSubscriber annot = m.getAnnotation(EventSubscriber.class);
            if (annot != null) {
                registerSubscriber(annot, subscriberImpl, m);
            }
        }
    }

    /**
     * Unless the annotation names an event class, the event type is the first parameter type of m.
     * A method with no parameters is rejected when it uses the default.
     */
    private void registerSubscriber(EventSubscriber annot, Object subscriberImpl, Method m) {
        // Get event class
        Class<?> eventType = annot.eventClass();

        if (eventType == null) {
            throw new IllegalArgumentException("Event class cannot be null for EventSubscriber annotation");
        }

        if (UseTheClassOfTheAnnotatedMethodsParameter.class.equals(eventType)) {
            Class[] parameterTypes = m.getParameterTypes();
            if (parameterTypes.length <= 0) {
                throw new RuntimeException("Expected annotated method to have one parameter.");
            }
            eventType = parameterTypes[0];
        }

        // Create proxy with event class and subscriber object
        int priority = annot.priority();
        // This service itself is passed as the proxy's event service, so the proxy is tied to this
        // instance.
        BaseProxySubscriber proxy = new BaseProxySubscriber(subscriberImpl, m, annot.referenceStrength(), priority, this, eventType, false);

        if (annot.exact()) {
            subscribeExactlyStrongly(eventType, proxy);
        } else {
            subscribeStrongly(eventType, proxy);
        }
    }

    @Override
    protected final void handleException(String action, Object event, String topic, Object eventObj, Throwable thrown,
            StackTraceElement[] originalStack, String originalThreadName) {
        // The event can be null here, so its class is reported as "none" and its text as "null".
        String eventClassString = (event == null ? "none" : event.getClass().getName());
        String eventString = event + "";

        String message = "Exception " + action + " event class=" + eventClassString + ", event=" + eventString //
                + ", topic=" + topic + ", eventObj=" + eventObj;
        // The stack captured at publish time is attached, so the report shows where the event came
        // from, not only the delivery thread.
        SwingException se = new SwingException(message, thrown, originalStack);
        String threadMessage = "Exception thrown by;" + originalThreadName;
        // The exception is handed to ExceptionHandler rather than rethrown into the event
        // service.
        ExceptionHandler.handleUncaughtException(Thread.currentThread(), se);
    }
}
