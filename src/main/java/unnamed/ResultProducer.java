package unnamed;

/**
 * Specifies a simple means to define tasks which return results.
 */
public interface ResultProducer<T> {

    /**
     * Supplies a result from the worker task.
     *
     * @return the result.
     */
    public T run() throws Exception;
}
