/*
 * Last-in-first-out history kept in a public LinkedList: push appends at the tail, and pop and
 * peek both read the tail.
 */
package com.telvivo.photolib.collage.view.history;

import java.util.LinkedList;

public class HistoryStack<E> {
    public LinkedList<E> items = new LinkedList<E>();

    // Keeps at most 10 entries, dropping the oldest one first
    public void push(E item) {
        if (items.size() >= 10) {
            items.remove(0);
        }
        items.add(item);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * pop and peek both throw on an empty stack, so check isEmpty first.
     */
    public E pop() {
        return items.remove(items.size() - 1);
    }

    public E peek() {
        return items.getLast();
    }

}
