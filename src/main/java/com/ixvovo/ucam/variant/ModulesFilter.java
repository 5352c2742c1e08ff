/*
 * Answers, for each module-menu id, whether this build shows that item. It builds a new map on
 * every call, so a caller may edit the map it gets without affecting later calls.
 */
package com.ixvovo.ucam.variant;

import com.ixvovo.ucam.modules.menu.ModuleMenu;

import java.util.HashMap;

/**
 * Which module-menu items this build shows, keyed by menu id (ModuleMenu.ID_*).
 */
public class ModulesFilter {

    public HashMap<Integer, Boolean> getCameraModules() {
        HashMap<Integer, Boolean> modules = new HashMap<Integer, Boolean>();
        modules.put(ModuleMenu.ID_STANDARD, true);
        modules.put(ModuleMenu.ID_MAGICFILTER, true);
        modules.put(ModuleMenu.ID_VIDEO, true);
        modules.put(ModuleMenu.ID_COLLAGE, true);
        // Only panorama follows a switch. Its key is put even when the switch is off, so a lookup
        // gets false rather than null.
        modules.put(ModuleMenu.ID_PANORAMA, Build.PANORAMA.isOn());
        modules.put(ModuleMenu.ID_EDITING, true);
        modules.put(ModuleMenu.ID_EVENT, true);
        return modules;
    }
}
