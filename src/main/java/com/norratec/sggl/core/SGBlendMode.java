/*
 * Maps blend-mode names to constants, each carrying an int in dayValue; fromString matches
 * case-insensitively and falls back to NONE for any unknown name.
 */
package com.norratec.sggl.core;

/**
 * 序列帧混合模式
 */
public enum SGBlendMode {
    NONE(1),
    ALPHA(2),
    SRC(3);

    public final int dayValue;
    SGBlendMode(int value) {
        dayValue = value;
    }

    /**
     * A null desc throws NullPointerException.
     */
    public static SGBlendMode fromString(String desc) {
        switch (desc.toLowerCase()) {
            case "none":
                return SGBlendMode.NONE;
            case "alpha":
                return SGBlendMode.ALPHA;
            case "src":
                return SGBlendMode.SRC;
        }
        return SGBlendMode.NONE;
    }

    @Override
    public String toString() {
        return name();
    }
}
