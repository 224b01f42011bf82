/*
 * Plain holder for one preprocessing step read from a model's JSON: its type, its name and an
 * optional value.
 */
package com.quaverel.videomaker.powers.preprocess;

//自定义预处理算法
public class ProcessBean {
    public String type;
    public String name;
    /**
     * Stays null when the JSON entry has no "value" key.
     */
    public String value;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
