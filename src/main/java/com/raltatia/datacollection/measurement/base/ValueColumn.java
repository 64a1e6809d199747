/*
 * Defines every column a base measurement can write, each with its boxed Java type and a flag for
 * whether it belongs to the composite row. Results use these constants as map keys.
 * compositeColumns filters the flagged ones, in declaration order, to give that row's column list.
 */
package com.raltatia.datacollection.measurement.base;

import com.raltatia.datacollection.utils.ColumnDefinition;

/**
 * The columns of the base measurements' results. Those marked composite are the sub-results of a
 * CompositeMeasurement and so columns of every composite row.
 */
public enum ValueColumn implements ColumnDefinition
{
    TIME(Long.class, true),
    LATITUDE(Double.class, true),
    LONGITUDE(Double.class, true),
    LOCATION_ACCURACY(Float.class, true),
    SCREEN_ON(Boolean.class, true),
    SIGNAL_LEVEL(Integer.class, true),
    SIGNAL_DBM(Integer.class, true),
    PRESSURE(Float.class, true),
    LIGHT(Float.class, true),
    TEMPERATURE(Float.class, true),
    HUMIDITY(Float.class, true),
    PROXIMITY(Float.class, true),
    SIGNIFICANT_MOTION(Boolean.class, true),
    STEPS(Float.class, true),
    CELL_ID(Long.class, true),
    CELL_AREA(Integer.class, true),
    WIFI_SSID(String.class, true),
    WIFI_BSSID(String.class, true),
    WIFI_RSSI(Integer.class, true),
    WIFI_CONNECTED(Boolean.class, true),
    SERVICE_STATE(Integer.class, true),
    OPERATOR(String.class, true),
    BATTERY_LEVEL(Integer.class, true),
    BATTERY_CHARGING(Boolean.class, true),
    AIRPLANE_MODE(Boolean.class, true),
    POWER_SAVE(Boolean.class, true),
    NETWORK_TYPE(String.class, true),
    WIFI_ON(Boolean.class, true),
    RX_BYTES(Long.class, true),
    TX_BYTES(Long.class, true),
    APP_RX_BYTES(Long.class, true),
    APP_TX_BYTES(Long.class, true),
    PERMISSIONS(String.class, true),
    /**
     * Columns from here on are not composite, so compositeColumns leaves them out.
     */
    CALL_STATE(Integer.class, false),
    AUDIO_MODE(Integer.class, false),
    CELL_COUNT(Integer.class, false),
    BOOT_TIME(Long.class, false),
    POWER_CONNECTED(Boolean.class, false),
    PUBLIC_IP(String.class, false),
    HAS_RECENT_LOCATION(Boolean.class, false);

    /**
     * The boxed class of the column's values, handed out by getType.
     */
    final Class type;
    final boolean composite;

    ValueColumn(Class type, boolean composite)
    {
        this.type = type;
        this.composite = composite;
    }

    @Override
    public Class getType()
    {
        return type;
    }

    /**
     * Walks values() in declaration order and keeps only the composite constants. With the flags
     * as declared, it returns the 33 from TIME to PERMISSIONS, in a new array on each call.
     */
    public static ColumnDefinition[] compositeColumns()
    {
        java.util.List<ColumnDefinition> columns = new java.util.ArrayList<>();
        for (ValueColumn column : values())
        {
            if (column.composite)
            {
                columns.add(column);
            }
        }
        return columns.toArray(new ColumnDefinition[0]);
    }
}
