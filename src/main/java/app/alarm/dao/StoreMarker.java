/*
 * Empty marker interface that declares no methods or constants.
 */
package app.alarm.dao;

abstract public interface StoreMarker {
}
