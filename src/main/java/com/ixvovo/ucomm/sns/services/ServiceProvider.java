/*
 * Keeps one shared registry that makes a ShareService the first time a name is asked for and
 * returns that same object on every later call with that name.
 */
package com.ixvovo.ucomm.sns.services;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one ShareService per service name (see ShareService: a signed-out stand-in).
 */
public class ServiceProvider {
    private static ServiceProvider sProvider;
    private final Map<String, ShareService> mServices = new HashMap<String, ShareService>();

    public static synchronized ServiceProvider getProvider() {
        if (sProvider == null) {
            sProvider = new ServiceProvider();
        }
        return sProvider;
    }

    /**
     * Both methods are synchronized, so two threads asking at once still get one provider and one
     * service per name; a null name is a valid HashMap key and gets its own service.
     */
    public synchronized ShareService getService(String name) {
        ShareService service = mServices.get(name);
        if (service == null) {
            service = new ShareService(name);
            mServices.put(name, service);
        }
        return service;
    }
}
