/*
 * Adapts a ResultProducer to a Foxtrot Task so that Worker.post can run it and hand back its
 * value.
 */
package unnamed;

import foxtrot.Task;

final class CallbackTask extends Task {

    private ResultProducer callback;

    CallbackTask( final ResultProducer callback ) {
        this.callback = callback;
    }

    public final Object run() throws Exception {
        return callback.run();
    }
}
