package com.brinelin.imageeditlibrary.editimage.callback;

/**
 * Base of the tag page's callback holder (AddTextFragment.DefaultTagHolder); the page calls no
 * member of it.
 */
public class TagCallback {
}
