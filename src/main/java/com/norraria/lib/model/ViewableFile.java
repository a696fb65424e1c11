/*
 * Lets items report whether they are a photo, an audio file or something else.
 */
package com.norraria.lib.model;

public interface ViewableFile {
    enum ViewableFileType {
        ViewFileTypePhoto, ViewFileTypeAudio, ViewFileTypeOther
    }

    ViewableFileType fileType();
}
