package com.image.singleselector.file;

import androidx.core.content.FileProvider;

/**
 * The FileProvider of the gallery's share authority. The package manager keeps one provider per
 * class, so the manifest's second authority needs a class of its own.
 */
public class GalleryFileProvider extends FileProvider {
}
