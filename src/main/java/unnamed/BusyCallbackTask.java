/*
 * Foxtrot task that runs a ResultProducer on the worker thread and returns its result.
 */
package unnamed;

import foxtrot.Task;

final class BusyCallbackTask extends Task {

    private ResultProducer callback;

    BusyCallbackTask( final ResultProducer callback ) {
        this.callback = callback;
    }

    public final Object run() throws Exception {
        return callback.run();
    }
}
