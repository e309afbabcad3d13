/*
 * Holds one drawer menu entry: an icon id, a title, a type code, a count and a flag saying whether
 * to show the count, each with a getter and a setter.
 */
package com.ai.privatephone.model;

public class DrawerMenuItemModel {
    private int icon_menu;
    private String menu_title;
    private int total_count;
    private int menu_type;
    private boolean is_show_count;

    public int getIcon_menu() {
        return icon_menu;
    }

    public void setIcon_menu(int icon_menu) {
        this.icon_menu = icon_menu;
    }

    public String getMenu_title() {
        return menu_title;
    }

    public void setMenu_title(String menu_title) {
        this.menu_title = menu_title;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }


    public int getMenu_type() {
        return menu_type;
    }

    public void setMenu_type(int menu_type) {
        this.menu_type = menu_type;
    }

    /**
     * The getter keeps the field's name instead of an isX form, and it returns false until
     * `setIs_show_count` is called.
     */
    public boolean is_show_count() {
        return is_show_count;
    }

    public void setIs_show_count(boolean is_show_count) {
        this.is_show_count = is_show_count;
    }
}
