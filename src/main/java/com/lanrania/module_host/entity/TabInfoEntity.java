package com.lanrania.module_host.entity;

/**
 * One main tab: its label and the icons shown when selected and unselected.
 */
public class TabInfoEntity {

    private final String name;
    private final int selIcon;
    private final int unSelIcon;

    public TabInfoEntity(String name, int selIcon, int unSelIcon) {
        this.name = name;
        this.selIcon = selIcon;
        this.unSelIcon = unSelIcon;
    }

    public String getName() {
        return name;
    }

    public int getSelIcon() {
        return selIcon;
    }

    public int getUnSelIcon() {
        return unSelIcon;
    }
}
