/*
 * Empty marker interface that declares no methods.
 */
package com.telvivo.photolib.collage.photoview;

public interface PhotoViewMarker {

}
