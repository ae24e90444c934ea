package com.brinelin.imageeditlibrary.editimage.task;

/**
 * Base type of an edit page's callback holder; it adds no behaviour of its own.
 */
public abstract class EditTask {
}
