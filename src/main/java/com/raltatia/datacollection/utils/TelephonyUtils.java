/*
 * Caches a list of TelephonyManagers: one per active subscription on API 24 and later, otherwise a
 * single default manager. getTelephonyManagers builds the list on first use, and
 * refreshTelephonyManagers rebuilds it whenever called. The list is never empty.
 */
package com.raltatia.datacollection.utils;

import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.DataCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * One TelephonyManager per active subscription, or the default one when there is none.
 */
public class TelephonyUtils
{
    private static List<TelephonyManager> telephonyManagers;

    public static synchronized List<TelephonyManager> getTelephonyManagers()
    {
        if (telephonyManagers == null)
        {
            refreshTelephonyManagers();
        }
        return telephonyManagers;
    }

    public static synchronized void refreshTelephonyManagers()
    {
        TelephonyManager base = DataCollection.appContext.getSystemService(TelephonyManager.class);
        List<TelephonyManager> managers = new ArrayList<>();
        // createForSubscriptionId exists from API 24 on, so older devices keep only the default
        // manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            try
            {
                List<SubscriptionInfo> subscriptions = DataCollection.appContext
                        .getSystemService(SubscriptionManager.class).getActiveSubscriptionInfoList();
                if (subscriptions != null)
                {
                    for (SubscriptionInfo info : subscriptions)
                    {
                        managers.add(base.createForSubscriptionId(info.getSubscriptionId()));
                    }
                }
            }
            catch (SecurityException e)
            {
                // Without permission to read subscriptions the list stays empty, and the default
                // manager is used below.
                Logger.log("TelephonyUtils", e, "No permission to read subscriptions");
            }
        }
        if (managers.isEmpty())
        {
            managers.add(base);
        }
        // The new list replaces the old one in a single assignment, so a caller still holding the
        // earlier list keeps it unchanged.
        telephonyManagers = managers;
    }
}
