package unnamed;

/**
 * A simple interface to handle objects which want to prompt and respond to users.
 *
 */
public interface PromptResponder {

    /**
     * Prompts the user with the given message and optional options.
     *
     * @param title       the title.
     * @param message     the message.
     * @param promptKind  the type of prompt.
     * @param fixedInputs an optional array of fixed options.
     * @return the optional user response.
     */
    public String[] respond( String title, String message, int promptKind, String[] fixedInputs );
}
