package com.ixvovo.ugallery;

/**
 * The image picker the mode menu's edit entries open.
 */
public class UphotoImagePicker extends BaseImagePicker {
}
