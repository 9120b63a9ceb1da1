package com.dorsafen.days.preview;

/**
 * One sample row of the preview screen. delta is the day count as the widgets use it: 0 today,
 * negative still ahead, positive already passed.
 */
public class PreviewCountDay {
    private final String name;
    private final int icon;
    private final String color;
    private final int frame;
    private final int delta;

    public PreviewCountDay(String name, int icon, String color, int frame, int delta) {
        this.name = name;
        this.icon = icon;
        this.color = color;
        this.frame = frame;
        this.delta = delta;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    public int getFrame() {
        return frame;
    }

    public int getDelta() {
        return delta;
    }
}
