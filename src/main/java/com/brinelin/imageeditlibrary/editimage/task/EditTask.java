package com.brinelin.imageeditlibrary.editimage.task;

/**
 * Base of the doodle page's callback holder (DoodleFragment.CallbackHolder); the page calls no
 * member of it.
 */
public class EditTask {
}
