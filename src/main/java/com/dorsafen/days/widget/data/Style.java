/*
 * Holds color settings read from JSON and turns a color name into a string, then into an Android
 * color int. getValue looks in theme first, then in colors. It falls back to defaultColors only
 * when colors itself is null. getColorSafe parses the string it finds with Color.parseColor, or
 * returns the caller's default when nothing is found.
 */
package com.dorsafen.days.widget.data;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class Style {
    @SerializedName("countDayColors")
    private Map<String, CountDayColor> countDayColors;
    @SerializedName("colors")
    private Map<String, String> colors;
    /**
     * Has no SerializedName, so Gson maps it by field name; its entries override colors.
     */
    private Map<String, String> theme;

    public Map<String, CountDayColor> getCountDayColors() {
        return countDayColors;
    }

    public void setCountDayColors(Map<String, CountDayColor> countDayColors) {
        this.countDayColors = countDayColors;
    }

    public Map<String, String> getColors() {
        return colors;
    }

    public void setColors(Map<String, String> colors) {
        this.colors = colors;
    }

    public Map<String, String> getTheme() {
        return theme;
    }

    public void setTheme(Map<String, String> theme) {
        this.theme = theme;
    }

    /**
     * The default #00FFFFFF is white with zero alpha, so a missing key yields a fully transparent
     * color.
     */
    public int getColorSafe(String key) {
        return getColorSafe(key, "#00FFFFFF");
    }
    public int getColorSafe(String key, String def) {
        // A null default string becomes 0. A malformed string, whether passed here or stored in
        // the maps, makes Color.parseColor throw IllegalArgumentException to the caller.
        return getColorSafe(key, (def != null) ? Color.parseColor(def) : 0);
    }
    public int getColorSafe(String key, int def) {
        String color = getValue(key);
        return (color == null) ? def : Color.parseColor(color);
    }
    public String getValue(String name) {
        String color = null;
        if (theme != null) {
            color = theme.get(name);
        }
        // A theme that lacks the key still falls through to colors. A non-null colors map that
        // lacks the key returns null without consulting defaultColors.
        if (color == null) {
            color = (colors == null) ? defaultColors().get(name) : colors.get(name);
        }
        return color;
    }

    public static Map<String, String> defaultColors() {
        return new HashMap<String, String>() {};
    }
}
