package io.realm;

/**
 * Stand-in for Realm Java's RealmChangeListener: called on the main thread with the watched
 * results after a committed transaction changed their model class.
 */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
