/*
 * Empty type; CollageLayoutModel keeps instances keyed by string.
 */
package com.telvivo.photolib.FreePath.model;

public class Cell {
}
