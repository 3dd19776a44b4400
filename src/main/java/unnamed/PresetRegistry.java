/*
 * Singleton registry built when the class loads. The private constructor creates each preset once
 * and indexes it by getKey in a LinkedHashMap. getPresets then lists the presets in registration
 * order, and getPreset looks one up by key.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class PresetRegistry {
    private LinkedHashMap presets = new LinkedHashMap();

    private void register(MonitorPreset preset) {
        // A duplicate key replaces the earlier preset but keeps the original position, because
        // LinkedHashMap retains insertion order when a key is put again.
        this.presets.put(preset.getKey(), preset);
    }

    public static final PresetRegistry INSTANCE = new PresetRegistry();

    private PresetRegistry() {
        register(new ComPreset());
        register(new ThreadsMetrics());
        register(new QuestionsMetrics());
        register(new CostPreset());
        register(new HandlerReadPreset());
        register(new HandlerWritePreset());
        register(new InnodbCachePreset());
        register(new InnodbDiskPreset());
        register(new LocksMetrics());
        register(new MasterMetrics());
        register(new NetMetrics());
        register(new SlaveMetrics());
        register(new StatesMetrics());
        register(new UsersMetrics());
        register(new TablesMetrics());
        register(new SchemasMetrics());
        register(new QCacheMetrics());
        register(new MyIsamCacheMetrics());
        register(new ScansMetrics());
        register(new TempTablesMetrics());
        register(new ConnectionsPreset());
        register(new IpsMetrics());
    }

    public final java.util.Collection<MonitorPreset> getPresets() {
        // Returns the map's live values view in insertion order, not a snapshot.
        return this.presets.values();
    }

    public final MonitorPreset getPreset(String name) {
        MonitorPreset preset;
        // Unknown or null keys fail fast with a RuntimeException instead of returning null.
        if ((preset = (MonitorPreset) this.presets.get(name)) == null) {
            throw new RuntimeException("Missing preset " + name);
        } else {
            return preset;
        }
    }
}
