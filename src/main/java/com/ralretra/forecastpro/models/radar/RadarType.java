package com.ralretra.forecastpro.models.radar;

/** A radar layer: its label, layer name and the drawables for its idle and selected tile. */
public class RadarType {
    public String title;
    public String type;
    public int icon;
    public int iconActive;

    public RadarType(String title, String type, int icon, int iconActive) {
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.iconActive = iconActive;
    }
}
