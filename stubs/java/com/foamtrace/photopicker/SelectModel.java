// Stand-in for the PhotoPicker library's SelectModel: pick one image or several.
package com.foamtrace.photopicker;

public enum SelectModel {
    SINGLE, MULTI
}
