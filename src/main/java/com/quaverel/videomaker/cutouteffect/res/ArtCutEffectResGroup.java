/*
 * Plain holder for a group's icon, name, sort number and type. ArtCutEffect matches a resource's
 * gname against this name.
 */
package com.quaverel.videomaker.cutouteffect.res;

public class ArtCutEffectResGroup {
    private String icon;
    private String name;
    /**
     * Public, so it can be written directly as well as through setSort_num.
     */
    public int sortNum;
    private String type;

    public ArtCutEffectResGroup() {}

    public String getIcon() {
        return this.icon;
    }

    public String getName() {
        return this.name;
    }

    public int getSort_num() {
        return this.sortNum;
    }

    public String getType() {
        return this.type;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort_num(int sort_num) {
        this.sortNum = sort_num;
    }

    public void setType(String type) {
        this.type = type;
    }
}
