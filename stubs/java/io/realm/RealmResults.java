package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Realm Java's RealmResults: a read-only list of the rows matching a query. It is
 * live: each read runs the query again on the store, so it always shows the committed rows. The
 * change listeners are called on the main thread after each transaction that changed its class.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> mQuery;
    private final List<RealmChangeListener<RealmResults<E>>> mListeners = new ArrayList<>();

    RealmResults(RealmQuery<E> query) {
        mQuery = query;
    }

    @Override
    public E get(int index) {
        return mQuery.run().get(index);
    }

    @Override
    public int size() {
        return mQuery.run().size();
    }

    /**
     * Iterates over the rows as they were when iteration began.
     */
    @Override
    public Iterator<E> iterator() {
        return mQuery.run().iterator();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
        Realm.watch(this, mQuery.getModelClass());
    }

    public void removeAllChangeListeners() {
        synchronized (mListeners) {
            mListeners.clear();
        }
        Realm.unwatch(this, mQuery.getModelClass());
    }

    /**
     * Called on the main thread. Listeners removed before this runs are not called.
     */
    void notifyListeners() {
        List<RealmChangeListener<RealmResults<E>>> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<>(mListeners);
        }
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this);
        }
    }
}
