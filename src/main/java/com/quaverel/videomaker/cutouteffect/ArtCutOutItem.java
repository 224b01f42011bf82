/*
 * Holds a Serializable record of an int, a count, an array of scored boxes and three strings. The
 * fields are public and can also be reached through getters and setters. Some accessor names
 * differ from the field names, for example getPerson_num for personNum and getLabelmap for
 * labelMap. Because the record is Serializable, it can be put whole into an Intent extra or
 * written to an object stream.
 */
package com.quaverel.videomaker.cutouteffect;

import java.io.Serializable;

public class ArtCutOutItem implements Serializable{

    public int spend;
    public int personNum;
    public Person[] personInfo;
    public String labelMap;
    public String scoreMap;
    public String foreground;

    public int getSpend() {
        return spend;
    }

    public void setSpend(int spend) {
        this.spend = spend;
    }

    public int getPerson_num() {
        return personNum;
    }

    public void setPerson_num(int personNum) {
        this.personNum = personNum;
    }

    /**
     * Returns the field's own array, not a copy, so changes made through it show in this object.
     */
    public Person[] getPerson_info() {
        return personInfo;
    }

    public void setPerson_info(Person[] personInfo) {
        this.personInfo = personInfo;
    }

    public String getLabelmap() {
        return labelMap;
    }

    public void setLabelmap(String labelMap) {
        this.labelMap = labelMap;
    }

    public String getScoremap() {
        return scoreMap;
    }

    public void setScoremap(String scoreMap) {
        this.scoreMap = scoreMap;
    }

    public String getForeground() {
        return foreground;
    }

    public void setForeground(String foreground) {
        this.foreground = foreground;
    }

    /**
     * One box given by left, top, width and height, plus a score. It is Serializable too, since it
     * sits inside the outer array when that array is serialized.
     */
    public static class Person implements Serializable{
        public float left;
        public float top;
        public float width;
        public float height;
        public float score;

        public float getLeft() {
            return left;
        }

        public void setLeft(float left) {
            this.left = left;
        }

        public float getTop() {
            return top;
        }

        public void setTop(float top) {
            this.top = top;
        }

        public float getWidth() {
            return width;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }
    }
}
