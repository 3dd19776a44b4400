package unnamed;

import com.dorratec.util.datastore.Meta;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * Runs upgrade steps declared by subclasses as methods named upgradeToN, one for <br>
 * each version after the one stored in the datastore's "version" meta entry. <br>
 * The reached version is saved after every step.
 */
@RuntimeMarker2
public class DataStoreUpgrader {

    private final Logger log = Logger.getLogger(getClass());

    /**
     * A missing "version" entry is created as "1" and saved first, so a fresh datastore begins by
     * looking for upgradeTo2.
     */
    public void upgrade() {
        Meta m = Meta.find("version");
        if (m == null) {
            m = new Meta();
            m.id = "version";
            m.value = "1";
            m.save();
        }

        int version = m.intValue();

        // Steps must be numbered without gaps, because the first missing upgradeToN ends the run.
        while (true) {
            version++;
            Method upgradeMethod = findUpgradeMethod(version);
            if (upgradeMethod == null) {
                break;
            }
            try {
                log.info("Upgrading to " + version);
                upgradeMethod.invoke(this);
                // The version is saved only after its step returns. A failing step leaves the
                // previous version stored, so the next run retries that step.
                m.setValue(version);
                m.save();
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("upgrade failed", e.getTargetException());
            }
        }

        log.debug("Datastore up to date");
    }

    private Method findUpgradeMethod(int level) {
        String mname = "upgradeTo" + level;
        try {
            // This finds only a no-argument method declared on the runtime class itself, not one
            // inherited from a superclass.
            return getClass().getDeclaredMethod(mname);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
