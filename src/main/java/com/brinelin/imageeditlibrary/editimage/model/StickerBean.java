package com.brinelin.imageeditlibrary.editimage.model;

/**
 * One cell of the sticker store grid: a group header (type 0, name, inTab 1 when the group is on
 * the sticker page's tabs) or a sticker (type 1, path, locked 1 when it must be unlocked).
 */
public class StickerBean {
    public String name;
    public String path;
    public int type;
    public int inTab;
    public int locked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setInTab(int inTab) {
        this.inTab = inTab;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }
}
