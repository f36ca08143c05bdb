/*
 * Stand-in for Realm's io.realm.Realm (the object database), written from the app's calls: a small
 * in-memory store. Objects are kept per class and keyed by their @PrimaryKey field (found by
 * reflection). copyToRealmOrUpdate/insert store a copy and update a stored object in place, and
 * queries return the stored objects themselves, so a change made to them inside a transaction
 * stays. The store belongs to the running app (the context the Facebook stand-in gets at app
 * start): a new app start begins empty, as a fresh install does.
 */
package io.realm;

import android.content.Context;

import com.facebook.FacebookSdk;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Realm DEFAULT = new Realm();
    private static final Map<Class<?>, List<RealmModel>> tables = new HashMap<>();
    private static Context owner;

    private Realm() {
    }

    public static Realm getDefaultInstance() {
        return DEFAULT;
    }

    /** Transactions run one at a time; a failing one is rethrown (nothing is rolled back here). */
    public void executeTransaction(Transaction transaction) {
        synchronized (Realm.class) {
            transaction.execute(this);
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void insert(RealmModel object) {
        copyToRealmOrUpdate(object);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        synchronized (Realm.class) {
            Field key = primaryKey(object.getClass());
            E stored = null;
            for (RealmModel row : table(object.getClass())) {
                if (key != null && value(key, row).equals(value(key, object))) {
                    stored = (E) row;
                }
            }
            if (stored == null) {
                stored = newInstance(object);
                table(object.getClass()).add(stored);
            }
            copyFields(object, stored);
            return stored;
        }
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    public void deleteAll() {
        synchronized (Realm.class) {
            tables.clear();
        }
    }

    static synchronized List<RealmModel> table(Class<?> clazz) {
        Context app = FacebookSdk.getApplicationContext();
        if (app != owner) {
            owner = app;
            tables.clear();
        }
        List<RealmModel> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + clazz.getName());
    }

    static Object value(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    private static <E> E newInstance(E object) {
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            return (E) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A stored class needs a no-argument constructor", e);
        }
    }

    /** Field by field; a RealmList is copied into a new list holding the same elements. */
    private static void copyFields(Object from, Object to) {
        try {
            for (Class<?> c = from.getClass(); c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    f.setAccessible(true);
                    Object value = f.get(from);
                    f.set(to, value instanceof RealmList ? new RealmList<>((RealmList<?>) value) : value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
