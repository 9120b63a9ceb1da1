/*
 * Holds fixed lookup tables for widget appearance: theme types, theme modes, colour themes and
 * count-day colours, each entry a string-to-string map with a "key" and a "vip" flag plus its own
 * fields. Each group is then gathered into a registry map indexed by every entry's own "key"
 * value, so a stored key string is resolved with one get on the matching registry. Everything is
 * built once, in static initializers, when the class loads, and callers read the public fields
 * directly.
 */
package com.dorsafen.days.widget.data;

import com.dorsafen.days.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Every value, including the "vip" flag and the drawable resource ids, is stored as a String, so
 * readers must convert back, for example with Boolean.parseBoolean for "vip" and Integer.parseInt
 * for an id. The fields are final, but that fixes only the references: the maps stay mutable, and
 * a put from any caller changes the shared table for the whole process.
 */
public class Themes {

    /**
     * Each map uses double-brace initialization, an anonymous HashMap subclass whose instance
     * initializer runs the put calls; lookups go through "key", never through "name".
     */
    public final static Map<String, String> SolidType = new HashMap<String, String>() {{
        put("key", "Solid");
        put("name", "不透明");
        put("vip", "false");
    }};

    /**
     * Of the two theme types, only this one has "vip" set to "true".
     */
    public final static Map<String, String> TransparentType = new HashMap<String, String>() {{
        put("key", "Transparent");
        put("name", "透明");
        put("vip", "true");
    }};

    /**
     * Static fields initialize in textual order, so this registry must stay below SolidType and
     * TransparentType; moved above them, the get calls would run on null and class loading would
     * fail with an ExceptionInInitializerError. Two entries sharing a key would leave only the
     * later one, because HashMap.put replaces.
     */
    public final static Map<String, Map<String, String>> ThemeTypeMap = new HashMap<String, Map<String, String>>() {{
        put(SolidType.get("key"), SolidType);
        put(TransparentType.get("key"), TransparentType);
    }};

    /* Theme Mode*/

    public final static Map<String, String> LightMode = new HashMap<String, String>() {{
       put("key", "Light");
       put("name", "白色");
       put("vip", "false");
    }};

    /**
     * This "name" string is the same one Black uses, and LightMode's matches White's, so names
     * repeat across groups and only "key" identifies an entry.
     */
    public final static Map<String, String> DarkMode = new HashMap<String, String>() {{
        put("key", "Dark");
        put("name", "深色");
        put("vip", "false");
    }};

    public final static Map<String, String> AutoMode = new HashMap<String, String>() {{
        put("key", "Auto");
        put("name", "随系统");
        put("vip", "true");
    }};

    /**
     * Auto is the only mode with "vip" set to "true"; a get with an unknown or null mode key
     * returns null rather than any default.
     */
    public final static Map<String, Map<String, String>> ThemeModeMap = new HashMap<String, Map<String, String>>() {{
        put(LightMode.get("key"), LightMode);
        put(DarkMode.get("key"), DarkMode);
        put(AutoMode.get("key"), AutoMode);
    }};

    /* Theme */

    public final static Map<String, String> Black = new HashMap<String, String>() {{
        // Black has the fullest field set: besides C10 to C50, all one colour here, it alone
        // defines banner, border, background, text and block, so reading those keys from any other
        // theme yields null.
        put("key", "Black");
        put("name", "深色");
        put("vip", "true");
        put("C10", "#3C485B");
        put("C20", "#3C485B");
        put("C30", "#3C485B");
        put("C40", "#3C485B");
        put("C50", "#3C485B");
        // This colour string has eight hex digits where the others have six, so whatever parses
        // these values must accept both lengths.
        put("banner", "#33FFFFFF");
        put("border", "#0B3049");
        put("background", "#0B3049");
        put("text", "#FFFFFF");
        // The R.drawable int is stored as its decimal string; Integer.parseInt recovers the id.
        put("block",  Integer.toString(R.drawable.widget_item_black));
        put("refresh", Integer.toString(R.drawable.widget_refresh_black));
        put("left_arrow", Integer.toString(R.drawable.widget_arrow_left_black));
        put("right_arrow", Integer.toString(R.drawable.widget_arrow_right_black));
    }};

    /**
     * White adds arrow drawables but no banner, border, background, text or block; its arrows use
     * the unsuffixed widget_arrow_left and widget_arrow_right resources.
     */
    public final static Map<String, String> White = new HashMap<String, String>() {{
        put("key", "White");
        put("name", "白色");
        put("vip", "true");
        put("C10", "#FFFFFF");
        put("C20", "#FFFFFF");
        put("C30", "#FFFFFF");
        put("C40", "#FFFFFF");
        put("C50", "#FFFFFF");
        put("refresh", Integer.toString(R.drawable.widget_refresh_white));
        put("left_arrow", Integer.toString(R.drawable.widget_arrow_left));
        put("right_arrow", Integer.toString(R.drawable.widget_arrow_right));
    }};

    /**
     * Purple is the only colour theme with "vip" set to "false". From here on, each theme holds
     * only C10 to C50 and refresh, with the shade deepening from C10 to C50, as in #EDEDFF to
     * #6262CC here.
     */
    public final static Map<String, String> Purple = new HashMap<String, String>() {{
        put("key", "Purple");
        put("name", "Purple");
        put("vip", "false");
        put("C10", "#EDEDFF");
        put("C20", "#D6D6FF");
        put("C30", "#CFCFFF");
        put("C40", "#7F7FDC");
        put("C50", "#6262CC");
        put("refresh", Integer.toString(R.drawable.widget_refresh_purple));
    }};

    public final static Map<String, String> Green = new HashMap<String, String>() {{
        put("key", "Green");
        put("name", "Green");
        put("vip", "true");
        put("C10", "#E9F9F6");
        put("C20", "#B9E4E3");
        put("C30", "#9DD3D9");
        put("C40", "#41ACB0");
        put("C50", "#3C9795");
        put("refresh", Integer.toString(R.drawable.widget_refresh_green));
    }};

    public final static Map<String, String> Blue = new HashMap<String, String>() {{
        put("key", "Blue");
        put("name", "Blue");
        put("vip", "true");
        put("C10", "#EBF6FF");
        put("C20", "#C6E5FF");
        put("C30", "#A7D7FF");
        put("C40", "#459CE5");
        put("C50", "#357CBE");
        put("refresh", Integer.toString(R.drawable.widget_refresh_blue));
    }};

    public final static Map<String, String> Ocean = new HashMap<String, String>() {{
        put("key", "Ocean");
        put("name", "Ocean");
        put("vip", "true");
        put("C10", "#EBFAFC");
        put("C20", "#ACDFE6");
        put("C30", "#95D5DE");
        put("C40", "#39B2C2");
        put("C50", "#1097AA");
        put("refresh", Integer.toString(R.drawable.widget_refresh_ocean));
    }};

    public final static Map<String, String> Capri = new HashMap<String, String>() {{
        put("key", "Capri");
        put("name", "Capri");
        put("vip", "true");
        put("C10", "#EBEEF8");
        put("C20", "#D0D7EC");
        put("C30", "#8798CA");
        put("C40", "#6B80BF");
        put("C50", "#445CA1");
        put("refresh", Integer.toString(R.drawable.widget_refresh_capri));
    }};

    public final static Map<String, String> Pink = new HashMap<String, String>() {{
        put("key", "Pink");
        put("name", "Pink");
        put("vip", "true");
        put("C10", "#FEF6FA");
        put("C20", "#FFDBED");
        put("C30", "#FEBBDD");
        put("C40", "#F87CBA");
        put("C50", "#F46EB1");
        put("refresh", Integer.toString(R.drawable.widget_refresh_pink));
    }};



    /**
     * All eight themes are keyed by their capitalised "key", and lookups are case sensitive, so
     * "purple" finds nothing here although it is a key of CountDayColorMap.
     */
    public final static Map<String, Map<String, String>> ThemeMap = new HashMap<String, Map<String, String>>() {{
        put(Black.get("key"), Black);
        put(White.get("key"), White);
        put(Purple.get("key"), Purple);
        put(Green.get("key"), Green);
        put(Blue.get("key"), Blue);
        put(Ocean.get("key"), Ocean);
        put(Capri.get("key"), Capri);
        put(Pink.get("key"), Pink);
    }};

    /* CountDay Color */

    public final static Map<String, String> CountDayRed = new HashMap<String, String>() {{
        // Count-day colours differ in shape from themes: lowercase keys, no "name", shades C20 to
        // C80 in steps of twenty, and two refresh drawables, refresh_c40 and refresh_c80.
        put("key", "red");
        put("vip", "false");
        put("C20", "#FFF2F2");
        put("C40", "#FFD4D4");
        put("C60", "#FE7171");
        put("C80", "#FF4141");
        put("refresh_c40", Integer.toString(R.drawable.widget_refresh_red_c40));
        put("refresh_c80", Integer.toString(R.drawable.widget_refresh_red_c80));
    }};

    public final static Map<String, String> CountDayOrange = new HashMap<String, String>() {{
        put("key", "orange");
        put("vip", "false");
        put("C20", "#FFF8F2");
        put("C40", "#FFE6D4");
        put("C60", "#FEAE70");
        put("C80", "#FF7F1E");
        put("refresh_c40", Integer.toString(R.drawable.widget_refresh_orange_c40));
        put("refresh_c80", Integer.toString(R.drawable.widget_refresh_orange_c80));
    }};

    public final static Map<String, String> CountDayYellow = new HashMap<String, String>() {{
        put("key", "yellow");
        put("vip", "false");
        put("C20", "#FFFAEB");
        put("C40", "#FFE8A8");
        put("C60", "#FFCC40");
        put("C80", "#F2AA00");
        put("refresh_c40", Integer.toString(R.drawable.widget_refresh_yellow_c40));
        put("refresh_c80", Integer.toString(R.drawable.widget_refresh_yellow_c80));
    }};

    public final static Map<String, String> CountDayGrass = new HashMap<String, String>() {{
        put("key", "grass");
        // From here on, every count-day colour except none has "vip" set to "true"; red, orange
        // and yellow are the others set to "false".
        put("vip", "true");
        put("C20", "#F2FFF4");
        put("C40", "#CBE7CF");
        put("C60", "#61C271");
        put("C80", "#2FAD44");
        put("refresh_c40", Integer.toString(R.drawable.widget_refresh_grass_c40));
        put("refresh_c80", Integer.toString(R.drawable.widget_refresh_grass_c80));
    }};

    public final static Map<String, String> CountDayGreen = new HashMap<String, String>() {{
        put("key", "green");
        put("vip", "true");
        put("C20", "#F2FFFF");
        put("C40", "#C7EEEF");
        put("C60", "#52BFC3");
        put("C80", "#09B6BC");
        put("refresh_c40", Integer.toString(R.drawable.widget_refresh_green_c40));
        put("refresh_c80", Integer.toString(R.drawable.widget_refresh_green_c80));
    }};

    public final static Map<String, String> CountDayBlue = new HashMap<String, String>() {{
        put("key", "blue");
        put("vip", "true");
        put("C20", "#F2F9FF");
        put("C40", "#D4EBFF");
        put("C60", "#51A4ED");
        put("C80", "#248FED");
        put("refresh_c40", Integer.toString(R.drawable.widget_refresh_blue_c40));
        put("refresh_c80", Integer.toString(R.drawable.widget_refresh_blue_c80));
    }};

    public final static Map<String, String> CountDayPurple = new HashMap<String, String>() {{
        put("key", "purple");
        put("vip", "true");
        put("C20", "#F4F2FF");
        put("C40", "#DBD4FF");
        put("C60", "#B1A2FF");
        put("C80", "#8870FF");
        put("refresh_c40", Integer.toString(R.drawable.widget_refresh_purple_c40));
        put("refresh_c80", Integer.toString(R.drawable.widget_refresh_purple_c80));
    }};

    public final static Map<String, String> CountDayPink = new HashMap<String, String>() {{
        put("key", "pink");
        put("vip", "true");
        put("C20", "#FFF2F8");
        put("C40", "#FFD4E7");
        put("C60", "#FF6BAE");
        put("C80", "#FF4C9D");
        put("refresh_c40", Integer.toString(R.drawable.widget_refresh_pink_c40));
        put("refresh_c80", Integer.toString(R.drawable.widget_refresh_pink_c80));
    }};

    public final static Map<String, String> CountDayGray = new HashMap<String, String>() {{
        put("key", "gray");
        put("vip", "true");
        put("C20", "#F5F7FA");
        put("C40", "#CFD5DD");
        put("C60", "#8293AE");
        put("C80", "#5E708C");
        put("refresh_c40", Integer.toString(R.drawable.widget_refresh_gray_c40));
        put("refresh_c80", Integer.toString(R.drawable.widget_refresh_gray_c80));
    }};

    /**
     * None reuses the theme drawables widget_refresh_white and widget_refresh_black instead of its
     * own pair, and sets C20, C60 and C80 to the same lowercase "#ffffff", so only C40 differs.
     */
    public final static Map<String, String> CountDayNone = new HashMap<String, String>() {{
        put("key", "none");
        put("vip", "false");
        put("C20", "#ffffff");
        put("C40", "#DCE3EC");
        put("C60", "#ffffff");
        put("C80", "#ffffff");
        put("refresh_c40", Integer.toString(R.drawable.widget_refresh_white));
        put("refresh_c80", Integer.toString(R.drawable.widget_refresh_black));
    }};

    /**
     * The ten colours are keyed by lowercase "key"; the textual-order rule applies here too, so a
     * new colour must be declared above this map and also added to it.
     */
    public final static Map<String, Map<String, String>> CountDayColorMap = new HashMap<String, Map<String, String>>() {{
        put(CountDayRed.get("key"), CountDayRed);
        put(CountDayOrange.get("key"), CountDayOrange);
        put(CountDayYellow.get("key"), CountDayYellow);
        put(CountDayGrass.get("key"), CountDayGrass);
        put(CountDayGreen.get("key"), CountDayGreen);
        put(CountDayBlue.get("key"), CountDayBlue);
        put(CountDayPurple.get("key"), CountDayPurple);
        put(CountDayPink.get("key"), CountDayPink);
        put(CountDayGray.get("key"), CountDayGray);
        put(CountDayNone.get("key"), CountDayNone);
    }};
}
