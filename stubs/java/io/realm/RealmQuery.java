/*
 * Stand-in for Realm's io.realm.RealmQuery: conditions over the objects of one class in the
 * in-memory store of the Realm stand-in; results are the stored objects themselves.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmQuery<E extends RealmModel> {

    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Long> values = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, int value) {
        fields.add(Realm.field(clazz, fieldName));
        values.add((long) value);
        return this;
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return find().size();
    }

    /**
     * This stub returns a plain snapshot list, unlike Realm's live RealmResults, which follow
     * later changes to the data.
     */
    public List<E> findAllSorted(String fieldName, Sort sortOrder) {
        final Field field = Realm.field(clazz, fieldName);
        List<E> found = find();
        Collections.sort(found, (a, b) -> {
            int order = ((Comparable<Object>) Realm.value(field, a)).compareTo(Realm.value(field, b));
            return sortOrder == Sort.ASCENDING ? order : -order;
        });
        return found;
    }

    private List<E> find() {
        List<E> found = new ArrayList<>();
        synchronized (Realm.class) {
            for (RealmModel row : Realm.table(clazz)) {
                boolean matches = true;
                for (int i = 0; i < fields.size(); i++) {
                    Object value = Realm.value(fields.get(i), row);
                    matches &= value instanceof Number && ((Number) value).longValue() == values.get(i);
                }
                if (matches) {
                    found.add((E) row);
                }
            }
        }
        return found;
    }
}
