package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Stand-in for Realm Java's RealmQuery: the rows of one model class, narrowed by equalTo
 * conditions on fields named as in the Java class.
 */
public class RealmQuery<E extends RealmObject> {

    private final Class<E> mClass;
    private final List<Field> mFields = new ArrayList<>();
    private final List<Object> mValues = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return addCondition(fieldName, value);
    }

    /**
     * The first matching row in store order, or null.
     */
    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Live results: they run this query again whenever they are read.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    Class<E> getModelClass() {
        return mClass;
    }

    /**
     * The matching rows as they are stored now.
     */
    List<E> run() {
        List<E> matches = new ArrayList<>();
        for (E row : Realm.rows(mClass)) {
            boolean match = true;
            for (int i = 0; i < mFields.size() && match; i++) {
                match = Objects.equals(Realm.fieldValue(row, mFields.get(i)), mValues.get(i));
            }
            if (match) {
                matches.add(row);
            }
        }
        return matches;
    }

    private RealmQuery<E> addCondition(String fieldName, Object value) {
        mFields.add(Realm.field(mClass, fieldName));
        mValues.add(value);
        return this;
    }
}
