/*
 * Answers keyboard-interactive challenges during password login by returning the stored password
 * when the server asks one question that starts with "password", ignoring case. For any other
 * prompt set it appends to the shared failureMarker before throwing. SshSocketFactory uses that
 * marker to tell this refusal apart from other authentication IOExceptions and rethrows it
 * unchanged.
 */
package unnamed;

import java.io.IOException;

import lombok.SneakyThrows;

final class KeyboardInteractivePrompter implements ch.ethz.ssh2.InteractiveCallback {
    private SshSocketFactory owner;
    private String password;
    private StringBuilder failureMarker;
    private String host;

    KeyboardInteractivePrompter(SshSocketFactory owner, String password, StringBuilder failureMarker, String host) {
        this.owner = owner;
        this.password = password;
        this.failureMarker = failureMarker;
        this.host = host;
    }

    @Override
    @SneakyThrows
    public final String[] replyToChallenge(String name, String instruction, int numPrompts, String[] prompts, boolean[] echo) {
        owner.log.debug("Keyboard-interactive asking for name=" + name + ", instruction=" + instruction + ", numPrompts=" + numPrompts + ", prompts=" + SshSocketFactory.arrayToString(prompts));

        String[] responses = new String[] { };
        // A round with zero prompts is answered with no responses and does not touch the marker.
        if (numPrompts == 0) {
            return responses;
        }
        // The prompt ["Password: "] takes this branch; ["Verification code: "], or any two
        // prompts, go to the else branch. prompts[0] must be non-null.
        if (numPrompts == 1 && prompts[0].toLowerCase().startsWith("password")) {
            // Probably asked for password
            owner.log.debug("Returning password");
            responses = new String[] { this.password };
        } else {

            owner.log.debug("Keyboard-interactive not possible");
            failureMarker.append(" "); // Marks that the failure was raised by this prompter.
            // SneakyThrows lets this checked IOException leave a method whose interface signature
            // declares none.
            throw new IOException(Messages.format("err.sshpasswordauthnotsupported", host));
        }
        return responses;
    }
}
