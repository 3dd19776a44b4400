/*
 * License record whose one-letter edition code decides the capability checks. P, E, B and T count
 * as paid, F as free, and any other letter as neither. Expiry is kept in epoch seconds, and values
 * near a fixed epoch are read as perpetual. The forced flag lets a non-paid license still report
 * usable. Each allows method simply delegates to isPaidEdition.
 */
package unnamed;

import java.util.Date;
import java.util.List;

public final class License {
    public static License cached = null;
    private static char FREE_CODE = 'F';
    private static char BETA_CODE = 'B';
    private static char PROFESSIONAL_CODE = 'P';
    private static char ENTERPRISE_CODE = 'E';
    private static char TRIAL_CODE = 'T';
    private static String productCode = "JPMY";
    public final char edition;
    public final int licenseNumber;
    /**
     * Seconds since the Unix epoch, which getExpiryDate converts to milliseconds.
     */
    private final int expiry;
    public final String owner;
    public final String customerName;
    final List features;
    final String checksum;
    public final int seats;
    /**
     * The only mutable field, and it is public. When true, isUsable returns true even for a free
     * or unknown edition.
     */
    public boolean forced = false;
    private static final int EXPIRY_EPOCH = 1893456000;
    private static final long GRACE_PERIOD_MS = 2 * 60 * 60 * 1000L;

    public License(int licenseNumber, String owner, char edition, int expiry, String customerName, String checksum, int seats, List features) {
        this.licenseNumber = licenseNumber;
        this.owner = owner;
        this.edition = edition;
        this.expiry = expiry;
        this.customerName = customerName;
        this.checksum = checksum;
        this.seats = seats;
        this.features = features;
    }

    private int getLicenseNumber() {
        return this.licenseNumber;
    }

    private String getCustomerName() {
        return this.customerName;
    }

    private String getChecksum() {
        return this.checksum;
    }

    private int getSeats() {
        return this.seats;
    }

    private char getEdition() {
        return this.edition;
    }

    /**
     * Returns four-letter short codes. An unknown edition letter yields an empty string here, just
     * as in getEditionDisplayName.
     */
    private String getEditionName() {
        switch (this.edition) {
            case 'F':
                return "free";
            case 'P':
                return "prof";
            case 'E':
                return "ente";
            case 'B':
                return "beta";
            case 'T':
                return "tria";
        }
        return "";
    }

    public final String getEditionDisplayName() {
        switch (this.edition) {
            case 'F':
                return "Free Version";
            case 'P':
                return "Professional Version";
            case 'E':
                return "Enterprise Version";
            case 'B':
                return "Beta Version";
            case 'T':
                return "Trial Version";
        }
        return "";
    }

    private int getExpiry() {
        return this.expiry;
    }

    // An expiry within a day of the fixed epoch marks a license without end date
    public final boolean isPerpetual() {
        // Example: an expiry of 1893456000 + 3600 differs by 3600, which is under 86400, so the
        // license is perpetual. A difference of 86400 or more is not.
        if (Math.abs(this.expiry - 1893456000) < 86400) {
            return true;
        }
        return false;
    }

    public final Date getExpiryDate() {
        // The 1000L forces long arithmetic. An int product would overflow for any expiry above
        // 2147483 seconds.
        return new Date(this.expiry * 1000L);
    }

    private String getOwner() {
        return this.owner;
    }

    private List getFeatures() {
        return this.features;
    }

    /**
     * Unknown edition letters fall through to false, the same as F.
     */
    public final boolean isPaidEdition() {
        switch (this.edition) {
            case 'P':
            case 'E':
            case 'B':
            case 'T':
                return true;
        }
        return false;
    }

    private boolean allowsCharts() {
        return isPaidEdition();
    }

    private boolean allowsAlerts() {
        return isPaidEdition();
    }

    public final boolean allowsExport() {
        return isPaidEdition();
    }

    /**
     * This is true for any code other than F. Unknown letters therefore count as not free, even
     * though isPaidEdition is false for them.
     */
    public final boolean isNotFree() {
        if (this.edition != FREE_CODE) {
            return true;
        }
        return false;
    }

    private boolean isLimitedEdition() {
        return isTimeLimited();
    }

    /**
     * Only the free edition gets slots, fixed at 4. Every other edition, whether paid or unknown,
     * gets 0.
     */
    public final int getFreeTierSlots() {
        if (this.edition == FREE_CODE) {
            return 4;
        }
        return 0;
    }

    private boolean allowsMultiServer() {
        return isPaidEdition();
    }

    private boolean isExpired() {
        // Perpetual licenses never expire. Others expire once the current time is strictly after
        // the expiry instant.
        if (!isPerpetual() && new Date().after(getExpiryDate())) {
            return true;
        }
        return false;
    }

    public final boolean isTimeLimited() {
        // Enterprise, trial and beta count as time limited. Professional, free and unknown codes
        // do not.
        if (this.edition != ENTERPRISE_CODE && this.edition != TRIAL_CODE && this.edition != BETA_CODE) {
            return false;
        }
        return true;
    }

    public final boolean isUsable() {
        if (!isPaidEdition() && !this.forced) {
            return false;
        }
        return true;
    }

    private boolean allowsHistory() {
        return isPaidEdition();
    }

    private boolean allowsBackup() {
        return isPaidEdition();
    }

    private boolean isTimeLimitedEdition() {
        return isTimeLimited();
    }

    private void setForced(boolean forced) {
        this.forced = forced;
    }

    private boolean isForced() {
        return this.forced;
    }

    private long getGraceMillis() {
        // Paid editions get Long.MAX_VALUE ms. All others get two hours (7,200,000 ms), the same
        // value as GRACE_PERIOD_MS.
        if (isPaidEdition()) {
            return Long.MAX_VALUE;
        }
        return 2 * 60 * 60 * 1000L;
    }

    private boolean needsRenewal() {
        return isTimeLimited();
    }

    private boolean allowsApi() {
        return isPaidEdition();
    }
}
