/*
 * Immutable set of three resource ids fixed in the constructor. bgRes has no getter, so only the
 * title and icon can be read.
 */
package com.selravio.fz.model;

/**
 * An action of the home grid: its title, background and icon glyph.
 */
public class HomeNavItem {
    private final int titleRes;
    private final int bgRes;
    private final int iconRes;

    public HomeNavItem(int titleRes, int bgRes, int iconRes) {
        this.titleRes = titleRes;
        this.bgRes = bgRes;
        this.iconRes = iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
