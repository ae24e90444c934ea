package com.telvivo.photolib.collage.bean;

import android.graphics.Path;

/**
 * Plain holder. Strings start null, visible false, and opacity and sortIndex 0. selected and layer
 * start at their Java defaults.
 * <p>
 * For a shape read from shapesvg.json and its SVG, PuzzleShapeRenderer reads: label = name,
 * visible = fixed, sortIndex = width, opacity = height, thumbnail = xType, iconPath = yType,
 * title = path, shape/maskName/bgName/fgName = tX/tY/tWidth/tHeight, clipPath = the parsed
 * pathData, selected = the path tag has more than two attributes, layer = the fill colour.
 */
public class CollageItemBean {
  private int layer;
  private String iconPath=null;
  private String thumbnail=null;
  private boolean visible=false;
  private int opacity=0;
  private String title;
  private boolean selected;
  private Path clipPath;
  private String label=null;
  private int sortIndex=0;
  private String bgName=null;
  private String fgName=null;
  private String maskName=null;
  private String shape=null;

  public void setThumbnail(String thumbnail) {
    this.thumbnail = thumbnail;
  }

  public void setIconPath(String iconPath) {
    this.iconPath = iconPath;
  }

  public int getLayer() {
    return layer;
  }

  public boolean isVisible() {
    return visible;
  }

  public int getOpacity() {
    return opacity;
  }

  /**
   * Returns the stored Path instance itself.
   */
  public Path getClipPath() {
    return clipPath;
  }

  public String getLabel() {
    return label;
  }

  public String getTitle() {
    return title;
  }

  public String getShape() {
    return shape;
  }

  public String getMaskName() {
    return maskName;
  }

  public String getFgName() {
    return fgName;
  }

  public String getBgName() {
    return bgName;
  }

  public int getSortIndex() {
    return sortIndex;
  }

  public String getThumbnail() {
    return thumbnail;
  }

  public String getIconPath() {
    return iconPath;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setLayer(int layer) {
    this.layer = layer;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public void setOpacity(int opacity) {
    this.opacity = opacity;
  }

  /**
   * Keeps a reference to the caller's Path. Later edits to that Path show through getClipPath.
   */
  public void setClipPath(Path clipPath) {
    this.clipPath = clipPath;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setShape(String shape) {
    this.shape = shape;
  }

  public void setMaskName(String maskName) {
    this.maskName = maskName;
  }

  public void setFgName(String fgName) {
    this.fgName = fgName;
  }

  public void setBgName(String bgName) {
    this.bgName = bgName;
  }

  public void setSortIndex(int sortIndex) {
    this.sortIndex = sortIndex;
  }

  /** The SVG's fillColor: the renderer fills the path with the layer colour. */
  public void setFillColor(int fillColor) {
    this.layer = fillColor;
  }

  public int getFillColor() {
    return layer;
  }
}
