/* Stand-in for Realm's io.realm.RealmModel: the marker interface of classes kept in the store. */
package io.realm;

public interface RealmModel {
}
