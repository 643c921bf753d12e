/*
 * Declares a getter and setter for each of the seven stored log fields, a long timestamp and six
 * strings, which LogEntityProxy implements against its table row.
 */
package app.realm.proxy;

public interface LogEntityAccessors {
    String realmGet$version();
    void realmSet$version(String version);

    long realmGet$timestamp();
    void realmSet$timestamp(long timestamp);

    String realmGet$placementId();
    void realmSet$placementId(String placementId);

    String realmGet$event();
    void realmSet$event(String event);

    String realmGet$adId();
    void realmSet$adId(String adId);

    String realmGet$option();
    void realmSet$option(String option);

    String realmGet$sequence();
    void realmSet$sequence(String sequence);
}
