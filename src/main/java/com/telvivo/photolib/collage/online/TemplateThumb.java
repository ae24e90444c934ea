/*
 * Holder for one template's encoded URL, encoded thumbnail URL and name.
 */
package com.telvivo.photolib.collage.online;

public class TemplateThumb {
  public String url;
  public String thumbUrl;
  public String name;
}
