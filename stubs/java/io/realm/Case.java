/*
 * Stands in for Realm's io.realm.Case: how RealmQuery compares strings (the app asks for exact,
 * case-sensitive matches only).
 */
package io.realm;

public enum Case {
    SENSITIVE
}
