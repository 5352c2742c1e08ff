package com.ixvovo.ucam.modules.menu;

/**
 * Told by the mode menu when it shows or hides and when the user picks another mode.
 */
public interface OnModuleMenuVisibleListener {
    void onVisible(int visibility);

    void onChangeModule();
}
