/*
 * Declares an empty activity that adds nothing to AppCompatActivity.
 */
package com.telvivo.photolib;

import androidx.appcompat.app.AppCompatActivity;

public class TestActivity extends AppCompatActivity {
}
