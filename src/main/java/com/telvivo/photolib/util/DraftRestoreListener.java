package com.telvivo.photolib.util;

public class DraftRestoreListener {
}
