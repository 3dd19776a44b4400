package unnamed;

import com.dorratec.util.datastore.Entity;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.simple.JSONValue;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Settings store kept in one JSON file: {className: {id: {field: value}}}. <br>
 * Each Entity subclass is a table keyed by its @Id field; its public instance fields are the
 * columns. get and list hand out fresh copies, so edits count only once saved.
 */
public final class DataStore {
    private static final Logger log = Logger.getLogger(DataStore.class);

    private static final DataStore instance = new DataStore();

    private File file;
    private boolean autoFlush = true;
    private DataStoreUpgrader upgrader;
    private boolean opened = false;
    private boolean shutdownFlush = false;
    private Map<String, Map<String, Map<String, Object>>> tables = new LinkedHashMap<>();

    public static DataStore getInstance() {
        return instance;
    }

    public synchronized void setFile(File file) {
        this.file = file;
    }

    public synchronized void setAutoFlush(boolean autoFlush) {
        this.autoFlush = autoFlush;
    }

    public synchronized void setUpgrader(DataStoreUpgrader upgrader) {
        this.upgrader = upgrader;
    }

    /**
     * Loads the file (a missing file is an empty store), then runs the upgrader.
     */
    @SuppressWarnings("unchecked")
    public synchronized void open() {
        tables = new LinkedHashMap<>();
        if (file.exists()) {
            try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                Object parsed = new JSONParser().parse(in, new ContainerFactory() {
                    public Map createObjectContainer() {
                        return new LinkedHashMap();
                    }

                    public List creatArrayContainer() {
                        return new LinkedList();
                    }
                });
                if (parsed instanceof Map) {
                    tables = (Map<String, Map<String, Map<String, Object>>>) parsed;
                }
            } catch (IOException | ParseException e) {
                throw new RuntimeException("Failed reading " + file, e);
            }
        }
        opened = true;
        if (upgrader != null) {
            upgrader.upgrade();
        }
    }

    /**
     * Writes the file and drops the content from memory.
     */
    public synchronized void close() {
        flush();
        opened = false;
        tables = new LinkedHashMap<>();
    }

    /**
     * Writes the file when the JVM shuts down.
     */
    public synchronized void enableShutdownFlush() {
        if (!shutdownFlush) {
            shutdownFlush = true;
            Runtime.getRuntime().addShutdownHook(new Thread(this::flush, "DataStore flush"));
        }
    }

    public synchronized Object get(Class type, String id) {
        Map<String, Object> row = table(type).get(id);
        return row == null ? null : toEntity(type, row);
    }

    public synchronized List list(Class type) {
        List result = new ArrayList();
        for (Map<String, Object> row : table(type).values()) {
            result.add(toEntity(type, row));
        }
        return result;
    }

    public synchronized void save(Entity entity) {
        Map<String, Object> row = new LinkedHashMap<>();
        try {
            for (Field f : columns(entity.getClass())) {
                row.put(f.getName(), f.get(entity));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        table(entity.getClass()).put(entity.getId(), row);
        if (autoFlush) {
            flush();
        }
    }

    public synchronized void delete(Entity entity) {
        table(entity.getClass()).remove(entity.getId());
        if (autoFlush) {
            flush();
        }
    }

    private synchronized void flush() {
        if (!opened || file == null) {
            return;
        }
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            JSONValue.writeJSONString(tables, out);
        } catch (IOException e) {
            log.error("Failed writing " + file, e);
        }
    }

    private Map<String, Map<String, Object>> table(Class type) {
        return tables.computeIfAbsent(type.getName(), k -> new LinkedHashMap<>());
    }

    private static List<Field> columns(Class type) {
        List<Field> result = new ArrayList<>();
        for (Field f : type.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                result.add(f);
            }
        }
        return result;
    }

    private static Object toEntity(Class type, Map<String, Object> row) {
        try {
            Object entity = type.getConstructor().newInstance();
            for (Field f : columns(type)) {
                if (!row.containsKey(f.getName())) {
                    continue;
                }
                Object value = row.get(f.getName());
                if (value instanceof Number && f.getType() == int.class) {
                    f.setInt(entity, ((Number) value).intValue());
                } else if (value instanceof Number && f.getType() == long.class) {
                    f.setLong(entity, ((Number) value).longValue());
                } else if (value != null || !f.getType().isPrimitive()) {
                    f.set(entity, value);
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
