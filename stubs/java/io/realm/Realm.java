package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Stand-in for Realm Java (io.realm.Realm). The real library needs native Android libraries and a
 * Gradle bytecode transformer; this one keeps the rows in memory, one list per model class, for
 * the life of the process. init starts an empty store. Rows are the stored objects themselves.
 * After each transaction, the change listeners of the results of every changed class are called on
 * the main thread.
 */
public class Realm {

    private static final Object LOCK = new Object();
    private static final Map<Class<?>, List<RealmObject>> sRows = new HashMap<>();
    // Results that have change listeners, by model class.
    private static final Map<Class<?>, List<RealmResults<?>>> sWatched = new HashMap<>();
    private static RealmConfiguration sDefaultConfiguration;
    // Classes changed by the running transaction; null when none runs.
    private static Set<Class<?>> sChanged;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    /**
     * Starts an empty store and drops the listeners of any earlier one.
     */
    public static void init(Context context) {
        synchronized (LOCK) {
            sRows.clear();
            sWatched.clear();
            sChanged = null;
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        sDefaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /**
     * The rows are the process's, so closing an instance releases nothing.
     */
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * Runs the transaction with the store locked. Once it ends, the listeners of the changed
     * classes are posted to the main thread. If the transaction throws, the rows it added or
     * removed are put back and the exception is passed on.
     */
    public void executeTransaction(Transaction transaction) {
        Set<Class<?>> changed;
        synchronized (LOCK) {
            if (sChanged != null) {
                throw new IllegalStateException("A transaction is already running");
            }
            Map<Class<?>, List<RealmObject>> before = new HashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : sRows.entrySet()) {
                before.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            sChanged = new HashSet<>();
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                sRows.clear();
                sRows.putAll(before);
                throw e;
            } finally {
                changed = sChanged;
                sChanged = null;
            }
        }
        notifyChanged(changed);
    }

    /**
     * Replaces the stored row of the object's class whose @PrimaryKey field equals the object's,
     * or adds the object when there is none or the class has no primary key.
     */
    public void insertOrUpdate(RealmObject object) {
        Class<?> clazz = object.getClass();
        synchronized (LOCK) {
            List<RealmObject> rows = sRows.get(clazz);
            if (rows == null) {
                rows = new ArrayList<>();
                sRows.put(clazz, rows);
            }
            Field key = primaryKey(clazz);
            int index = -1;
            if (key != null) {
                Object value = fieldValue(object, key);
                for (int i = 0; i < rows.size(); i++) {
                    if (Objects.equals(fieldValue(rows.get(i), key), value)) {
                        index = i;
                        break;
                    }
                }
            }
            if (index >= 0) {
                rows.set(index, object);
            } else {
                rows.add(object);
            }
        }
        changed(clazz);
    }

    static void delete(RealmObject object) {
        Class<?> clazz = object.getClass();
        synchronized (LOCK) {
            List<RealmObject> rows = sRows.get(clazz);
            if (rows != null) {
                for (int i = 0; i < rows.size(); i++) {
                    if (rows.get(i) == object) {
                        rows.remove(i);
                        break;
                    }
                }
            }
        }
        changed(clazz);
    }

    /**
     * A copy of the stored rows of the class, in insertion order.
     */
    @SuppressWarnings("unchecked")
    static <E extends RealmObject> List<E> rows(Class<E> clazz) {
        synchronized (LOCK) {
            List<RealmObject> rows = sRows.get(clazz);
            return rows == null ? new ArrayList<E>() : new ArrayList<>((List<E>) rows);
        }
    }

    static void watch(RealmResults<?> results, Class<?> clazz) {
        synchronized (LOCK) {
            List<RealmResults<?>> watched = sWatched.get(clazz);
            if (watched == null) {
                watched = new ArrayList<>();
                sWatched.put(clazz, watched);
            }
            for (RealmResults<?> each : watched) {
                if (each == results) {
                    return;
                }
            }
            watched.add(results);
        }
    }

    static void unwatch(RealmResults<?> results, Class<?> clazz) {
        synchronized (LOCK) {
            List<RealmResults<?>> watched = sWatched.get(clazz);
            if (watched != null) {
                for (int i = 0; i < watched.size(); i++) {
                    if (watched.get(i) == results) {
                        watched.remove(i);
                        break;
                    }
                }
            }
        }
    }

    static Object fieldValue(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The field of that Java name, declared by the class or one of its superclasses.
     */
    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // Look in the superclass.
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * Notes a change to the class. Outside a transaction the listeners are told at once.
     */
    private static void changed(Class<?> clazz) {
        synchronized (LOCK) {
            if (sChanged != null) {
                sChanged.add(clazz);
                return;
            }
        }
        Set<Class<?>> changed = new HashSet<>();
        changed.add(clazz);
        notifyChanged(changed);
    }

    private static void notifyChanged(Set<Class<?>> changed) {
        List<RealmResults<?>> toNotify = new ArrayList<>();
        synchronized (LOCK) {
            for (Class<?> clazz : changed) {
                List<RealmResults<?>> watched = sWatched.get(clazz);
                if (watched != null) {
                    toNotify.addAll(watched);
                }
            }
        }
        if (toNotify.isEmpty()) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (final RealmResults<?> results : toNotify) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    results.notifyListeners();
                }
            });
        }
    }
}
