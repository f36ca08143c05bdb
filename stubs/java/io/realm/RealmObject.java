/* Stand-in for Realm's io.realm.RealmObject: a base class of stored models (no fields, so Gson sees none). */
package io.realm;

public abstract class RealmObject implements RealmModel {
}
