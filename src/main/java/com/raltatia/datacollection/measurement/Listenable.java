/*
 * Declares how Callback listeners are added to and removed from a measurement.
 */
package com.raltatia.datacollection.measurement;

public interface Listenable {

    void addListener(Callback callback);
    void removeListener(Callback callback);

}
