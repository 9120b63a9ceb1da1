/*
 * Carries one widget's saved settings: the record shown, a label and three theme strings. Gson
 * maps each field to the JSON name in its @SerializedName, and the accessors only read and write
 * fields.
 */
package com.dorsafen.days.widget.data;

import com.google.gson.annotations.SerializedName;

public class WidgetConfiguration {
    @SerializedName("recordKey")
    private String recordKey;
    @SerializedName("label")
    private String label;
    @SerializedName("themeType")
    private String themeType;
    @SerializedName("themeMode")
    private String themeMode;
    @SerializedName("themeKey")
    private String themeKey;

    /**
     * Leaves every field null; Gson can create instances through it before filling fields from
     * JSON.
     */
    public WidgetConfiguration() {}

    /**
     * The theme fields start null, and nothing here checks them against the Themes keys.
     */
    public WidgetConfiguration(String recordKey, String label) {
        this.recordKey = recordKey;
        this.label = label;
    }

    public String getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(String recordKey) {
        this.recordKey = recordKey;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getThemeType() {
        return themeType;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    public String getThemeMode() {
        return themeMode;
    }

    public void setThemeMode(String themeMode) {
        this.themeMode = themeMode;
    }

    public String getThemeKey() {
        return themeKey;
    }

    public void setThemeKey(String themeKey) {
        this.themeKey = themeKey;
    }
}
