/*
 * Stand-in for Realm's io.realm.RealmList: the list type of model fields (filled by Gson or by
 * hand). Its elements are plain objects held by the list.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    RealmList(Collection<E> elements) {
        super(elements);
    }

    public E last() {
        return get(size() - 1);
    }

    /** Removes every element (in the stand-in they live only in this list). */
    public void deleteAllFromRealm() {
        clear();
    }
}
