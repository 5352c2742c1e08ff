package com.ixvovo.ucam.modules.magiclens.menu;

import android.content.Context;

import com.ixvovo.ucam.AppConfig;

/**
 * Resource ids by name, for the magic lens items whose labels and icons are stored as names.
 * Gives 0 for a name the package does not hold.
 */
public class RLoader {

    public static int getStringId(String name) {
        return getId(name, "string");
    }

    public static int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    private static int getId(String name, String type) {
        Context context = AppConfig.getInstance().appContext;
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
