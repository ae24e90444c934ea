/*
 * Plain holder for one font's name, file URL and thumbnail URL.
 */
package com.example.fontlibs;

/**
 * 用于存储字体信息
 */
public class FontInfo {
    public String name;
    public String url;
    public String thumbnailUrl;
}
