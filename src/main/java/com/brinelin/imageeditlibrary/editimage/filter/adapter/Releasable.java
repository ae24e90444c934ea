/*
 * Single-method contract for adapters that drop their bitmaps and references on request.
 */
package com.brinelin.imageeditlibrary.editimage.filter.adapter;

public interface Releasable {
    void release();
}
