/* Stand-in for Realm's io.realm.Sort: the order of findAllSorted. */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
