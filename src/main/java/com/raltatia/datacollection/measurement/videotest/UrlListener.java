/*
 * UrlExtractor calls exactly one of these per extract, on the main looper.
 */
package com.raltatia.datacollection.measurement.videotest;

public interface UrlListener {
    void onUrl(String url);

    void onFailure();
}
