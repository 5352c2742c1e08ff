package com.ixvovo.ugallery;

/**
 * The image picker the ID photo mode opens.
 */
public class IdPhotoImagePicker extends BaseImagePicker {
}
