/*
 * Base for the monitoring presets. The constructor looks up a localized name and description under
 * keys built from getKey, and the final getters return those stored strings.
 */
package unnamed;

public abstract class AbstractPreset implements MonitorPreset {
    private final String description;

    private final String name;

    /**
     * This calls the subclass's getKey before the subclass's instance fields are set. The presets
     * shown return static fields, which are already initialized by then.
     */
    public AbstractPreset() {
        String key = getKey();
        this.name = Messages.getString("preset." + key + ".name");
        this.description = Messages.getString("preset." + key + ".description");
    }

    @Override
    public final String getDescription() {
        return this.description;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public abstract String getKey();
}
