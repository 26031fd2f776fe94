// Stand-in internals for Realm (Realm runs only on a device, not here). One process-wide in-memory
// store per configuration name: the stored objects per class, the recorded schema and version,
// the write lock and the snapshot that lets a cancelled transaction roll back. Models are plain
// classes; fields are read and written by reflection.
package io.realm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    final String mName;
    // One writer at a time across threads, as in Realm. A semaphore rather than a lock so that
    // deleteRealm can free a transaction another thread left open.
    final Semaphore mWriteLock = new Semaphore(1);
    Realm mWriter;
    long mVersion = -1;
    final Map<String, RealmObjectSchema> mSchema = new LinkedHashMap<>();
    final List<Realm> mOpenInstances = new ArrayList<>();
    int mModCount;
    private final Map<Class<?>, List<RealmObject>> mTables = new LinkedHashMap<>();
    private Snapshot mSnapshot;

    private RealmStore(String name) {
        mName = name;
    }

    static RealmStore forName(String name) {
        synchronized (STORES) {
            return STORES.computeIfAbsent(name, RealmStore::new);
        }
    }

    static RealmStore existing(String name) {
        synchronized (STORES) {
            return STORES.get(name);
        }
    }

    /** Sets the version of a new store, or runs the migration when the config's is higher. */
    synchronized void open(RealmConfiguration config) {
        long newVersion = config.getSchemaVersion();
        if (mVersion < 0) {
            mVersion = newVersion;
        } else if (newVersion < mVersion) {
            throw new IllegalArgumentException(String.format("Provided schema version %d is less than last set version %d.", newVersion, mVersion));
        } else if (newVersion > mVersion) {
            if (config.getMigration() != null) {
                config.getMigration().migrate(new DynamicRealm(this), mVersion, newVersion);
            }
            mVersion = newVersion;
        }
    }

    void checkWritable() {
        Realm writer = mWriter;
        if (writer == null || writer.mThread != Thread.currentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** The open instance of this thread if any, else the given one (the object's last Realm). */
    Realm instanceForCurrentThread(Realm fallback) {
        synchronized (mOpenInstances) {
            for (Realm realm : mOpenInstances) {
                if (realm.mThread == Thread.currentThread() && !realm.isClosed()) {
                    return realm;
                }
            }
        }
        return fallback;
    }

    // ---- reflection ----

    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> result = new ArrayList<>();
            for (Class<?> type = c; type != null && type != RealmObject.class && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || field.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    result.add(field);
                }
            }
            return Collections.unmodifiableList(result);
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Field field, Object object, Object value) {
        if (value == null && field.getType().isPrimitive()) {
            return;
        }
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an instance of " + clazz.getName(), e);
        }
    }

    /** Integral numbers compare as Long, so an int key finds a long one. */
    private static Object keyOf(Object value) {
        if (value instanceof Number && !(value instanceof Double) && !(value instanceof Float)) {
            return ((Number) value).longValue();
        }
        return value;
    }

    private static Object toFieldType(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        } else if (type == long.class || type == Long.class) {
            return number.longValue();
        } else if (type == short.class || type == Short.class) {
            return number.shortValue();
        } else if (type == byte.class || type == Byte.class) {
            return number.byteValue();
        }
        return value;
    }

    private static Object copyValue(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        } else if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    // ---- rows (callers hold the store's monitor or take it here) ----

    synchronized List<RealmObject> rows(Class<?> clazz) {
        List<RealmObject> rows = mTables.get(clazz);
        return rows == null ? new ArrayList<>() : new ArrayList<>(rows);
    }

    private RealmObject findByPrimaryKey(Class<?> clazz, Field pkField, Object primaryKey) {
        List<RealmObject> rows = mTables.get(clazz);
        if (rows != null) {
            Object key = keyOf(primaryKey);
            for (RealmObject row : rows) {
                if (Objects.equals(keyOf(read(pkField, row)), key)) {
                    return row;
                }
            }
        }
        return null;
    }

    private void add(RealmObject object, Realm realm) {
        object.mStore = this;
        object.mRealm = realm;
        object.mDeleted = false;
        mTables.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(object);
    }

    synchronized <E extends RealmObject> E createObject(Realm realm, Class<E> clazz, boolean withPrimaryKey, Object primaryKey) {
        Field pkField = primaryKey(clazz);
        if (!withPrimaryKey && pkField != null) {
            throw new IllegalArgumentException("'" + clazz.getSimpleName() + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        if (withPrimaryKey && pkField == null) {
            throw new IllegalArgumentException("'" + clazz.getSimpleName() + "' has no primary key defined.");
        }
        E object = newInstance(clazz);
        if (withPrimaryKey) {
            if (findByPrimaryKey(clazz, pkField, primaryKey) != null) {
                throw new IllegalArgumentException("Primary key value already exists: " + primaryKey + " .");
            }
            write(pkField, object, toFieldType(primaryKey, pkField.getType()));
        }
        add(object, realm);
        mModCount++;
        return object;
    }

    /** copyToRealm (update false) and copyToRealmOrUpdate (update true) of one object graph. */
    synchronized RealmObject copyIn(Realm realm, RealmObject object, boolean update, IdentityHashMap<RealmObject, RealmObject> done) {
        RealmObject result = importObject(realm, object, update, done);
        mModCount++;
        return result;
    }

    private RealmObject importObject(Realm realm, RealmObject source, boolean update, IdentityHashMap<RealmObject, RealmObject> done) {
        if (source.mStore == this) {
            if (source.mDeleted) {
                throw new IllegalArgumentException("Only valid managed objects can be copied to Realm.");
            }
            return source;
        }
        RealmObject mapped = done.get(source);
        if (mapped != null) {
            return mapped;
        }
        Class<?> clazz = source.getClass();
        Field pkField = primaryKey(clazz);
        RealmObject target = null;
        if (pkField != null) {
            Object primaryKey = read(pkField, source);
            target = findByPrimaryKey(clazz, pkField, primaryKey);
            if (target != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + primaryKey + " .");
            }
        }
        boolean created = target == null;
        if (created) {
            target = (RealmObject) newInstance(clazz);
        }
        done.put(source, target);
        for (Field field : fields(clazz)) {
            Object current = created ? null : read(field, target);
            write(field, target, importValue(realm, read(field, source), update, done, current));
        }
        if (created) {
            add(target, realm);
        }
        return target;
    }

    @SuppressWarnings("unchecked")
    private Object importValue(Realm realm, Object value, boolean update, IdentityHashMap<RealmObject, RealmObject> done, Object current) {
        if (value instanceof RealmObject) {
            return importObject(realm, (RealmObject) value, update, done);
        }
        if (value instanceof RealmList) {
            List<Object> items = new ArrayList<>();
            for (Object item : (RealmList<Object>) value) {
                items.add(importValue(realm, item, update, done, null));
            }
            // An updated object keeps its list instance, as its managed list stays the same one.
            RealmList<Object> list = current instanceof RealmList ? (RealmList<Object>) current : new RealmList<>();
            list.clear();
            list.addAll(items);
            return list;
        }
        return copyValue(value);
    }

    /** copyFromRealm: a deep unmanaged copy; shared and cyclic references stay shared. */
    synchronized RealmObject detach(RealmObject source, IdentityHashMap<RealmObject, RealmObject> done) {
        RealmObject mapped = done.get(source);
        if (mapped != null) {
            return mapped;
        }
        RealmObject copy = newInstance(source.getClass());
        done.put(source, copy);
        for (Field field : fields(source.getClass())) {
            write(field, copy, detachValue(read(field, source), done));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    private Object detachValue(Object value, IdentityHashMap<RealmObject, RealmObject> done) {
        if (value instanceof RealmObject) {
            return detach((RealmObject) value, done);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object item : (RealmList<Object>) value) {
                list.add(detachValue(item, done));
            }
            return list;
        }
        return copyValue(value);
    }

    /** Removes the objects; links to them become null and lists drop them, as in Realm. */
    @SuppressWarnings("unchecked")
    synchronized void delete(Collection<? extends RealmObject> objects) {
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RealmObject object : objects) {
            if (object.mStore == this && !object.mDeleted) {
                gone.add(object);
            }
        }
        if (gone.isEmpty()) {
            return;
        }
        for (List<RealmObject> rows : mTables.values()) {
            rows.removeIf(gone::contains);
        }
        for (Object object : gone) {
            ((RealmObject) object).mDeleted = true;
        }
        for (List<RealmObject> rows : mTables.values()) {
            for (RealmObject row : rows) {
                for (Field field : fields(row.getClass())) {
                    Object value = read(field, row);
                    if (value instanceof RealmObject && gone.contains(value)) {
                        write(field, row, null);
                    } else if (value instanceof RealmList) {
                        ((RealmList<Object>) value).removeIf(gone::contains);
                    }
                }
            }
        }
        mModCount++;
    }

    synchronized void deleteAll() {
        for (List<RealmObject> rows : mTables.values()) {
            for (RealmObject row : rows) {
                row.mDeleted = true;
            }
        }
        mTables.clear();
        mModCount++;
    }

    // ---- transactions ----

    private static final class Snapshot {
        final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
        final IdentityHashMap<RealmObject, Object[]> values = new IdentityHashMap<>();
        final IdentityHashMap<List<Object>, List<Object>> lists = new IdentityHashMap<>();
    }

    @SuppressWarnings("unchecked")
    synchronized void beginSnapshot() {
        Snapshot snapshot = new Snapshot();
        for (Map.Entry<Class<?>, List<RealmObject>> table : mTables.entrySet()) {
            snapshot.tables.put(table.getKey(), new ArrayList<>(table.getValue()));
            for (RealmObject row : table.getValue()) {
                List<Field> fields = fields(row.getClass());
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = read(fields.get(i), row);
                    if (values[i] instanceof RealmList) {
                        snapshot.lists.put((List<Object>) values[i], new ArrayList<>((List<Object>) values[i]));
                    }
                }
                snapshot.values.put(row, values);
            }
        }
        mSnapshot = snapshot;
    }

    /** Puts every table, field and list back as it was at beginTransaction. */
    synchronized void rollback() {
        Snapshot snapshot = mSnapshot;
        mSnapshot = null;
        if (snapshot == null) {
            return;
        }
        for (List<RealmObject> rows : mTables.values()) {
            for (RealmObject row : rows) {
                if (!snapshot.values.containsKey(row)) {
                    row.mDeleted = true;
                }
            }
        }
        mTables.clear();
        mTables.putAll(snapshot.tables);
        for (Map.Entry<RealmObject, Object[]> entry : snapshot.values.entrySet()) {
            List<Field> fields = fields(entry.getKey().getClass());
            for (int i = 0; i < fields.size(); i++) {
                write(fields.get(i), entry.getKey(), entry.getValue()[i]);
            }
            entry.getKey().mDeleted = false;
        }
        for (Map.Entry<List<Object>, List<Object>> entry : snapshot.lists.entrySet()) {
            entry.getKey().clear();
            entry.getKey().addAll(entry.getValue());
        }
        mModCount++;
    }

    /**
     * Ends the transaction. Unmanaged objects that setters linked to stored objects are stored now,
     * as Realm's managed setters and lists would have copied them in (updating by primary key).
     */
    @SuppressWarnings("unchecked")
    synchronized void commit(Realm realm) {
        IdentityHashMap<RealmObject, RealmObject> done = new IdentityHashMap<>();
        for (List<RealmObject> rows : new ArrayList<>(mTables.values())) {
            for (RealmObject row : new ArrayList<>(rows)) {
                for (Field field : fields(row.getClass())) {
                    Object value = read(field, row);
                    // Until commit, a stored object's field or list still holds the unmanaged
                    // object a setter put there, so reading it back gives that same unmanaged
                    // instance, whereas a managed Realm setter copies the object in at once and
                    // the getter then returns the managed copy.
                    if (value instanceof RealmObject && ((RealmObject) value).mStore != this) {
                        write(field, row, adopt(realm, (RealmObject) value, done));
                    } else if (value instanceof RealmList) {
                        List<Object> list = (List<Object>) value;
                        for (int i = 0; i < list.size(); i++) {
                            Object item = list.get(i);
                            if (item instanceof RealmObject && ((RealmObject) item).mStore != this) {
                                list.set(i, adopt(realm, (RealmObject) item, done));
                            }
                        }
                    }
                }
            }
        }
        mSnapshot = null;
        mModCount++;
    }

    private RealmObject adopt(Realm realm, RealmObject object, IdentityHashMap<RealmObject, RealmObject> done) {
        return importObject(realm, object, primaryKey(object.getClass()) != null, done);
    }

    /** Realm.deleteRealm: empties the store in place (data, schema and version). */
    synchronized void wipe() {
        deleteAll();
        mSchema.clear();
        mVersion = -1;
        mSnapshot = null;
    }
}
