package unnamed;

/**
 * Specifies a simple means to define tasks which return results.
 */
public interface ResultProducer {

    /**
     * Supplies a result from the worker task.
     *
     * @return the result.
     */
    public Object run();
}
