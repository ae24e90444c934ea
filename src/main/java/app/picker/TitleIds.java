/*
 * Holds the string resource id that MediaLoader reads as the all-images folder name.
 */
package app.picker;

public final class TitleIds {

    /**
     * 图片列表中“全部图片”文件夹的名称
     */
    public static final int titleId = 2131689517;
}
