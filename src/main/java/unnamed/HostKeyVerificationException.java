/*
 * Carries the server key that failed verification and whether it was unknown or changed, so a
 * catcher can show the key or store it. As an IOException it can be thrown wherever IOException is
 * declared.
 */
package unnamed;

import java.io.IOException;

/**
 * Indicates a problem during host key verification.
 */
public final class HostKeyVerificationException extends IOException {
    public HostKeyEntry hostKey;
    public HostKeyStatus reason;

    public HostKeyVerificationException(final HostKeyEntry hostKey, final HostKeyStatus reason) {
        super(describeReason(reason));
        this.hostKey = hostKey;
        this.reason = reason;
    }

    private HostKeyEntry getHostKey() {
        return hostKey;
    }


    /**
     * Looks up a localized message for the two known statuses. A null reason falls through to the
     * fixed English text.
     */
    private static String describeReason(final HostKeyStatus reason) {
        if (HostKeyStatus.NEW.equals(reason)) {
            return Messages.getString("err.sshservernotknown");
        } else if (HostKeyStatus.CHANGED.equals(reason)) {
            return Messages.getString("err.sshserverchanged");
        }
        return "Unknown error during server host key verification.";
    }

    private HostKeyStatus getReason() {
        return reason;
    }
}
