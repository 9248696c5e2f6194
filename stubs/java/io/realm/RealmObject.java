package io.realm;

/**
 * Stand-in for Realm Java's RealmObject, the superclass of the stored model classes. The store
 * (see Realm) keeps the objects themselves, so this only knows how to remove itself.
 */
public abstract class RealmObject {

    /**
     * Removes this object from the store. Call it inside Realm.executeTransaction so the change
     * listeners of its class are told once the transaction ends.
     */
    public final void deleteFromRealm() {
        Realm.delete(this);
    }
}
