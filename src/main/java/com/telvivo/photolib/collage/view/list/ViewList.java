package com.telvivo.photolib.collage.view.list;

import java.util.ArrayList;

/**
 * A list of canvas views (the editor's redo side).
 */
public class ViewList<E> extends ArrayList<E> {
}
