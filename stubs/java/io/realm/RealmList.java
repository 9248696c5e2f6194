package io.realm;

import java.util.ArrayList;

/**
 * Stand-in for Realm Java's RealmList: a to-many field of a model object. Objects are kept in
 * memory as they are, so a plain list is enough.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
        super();
    }
}
