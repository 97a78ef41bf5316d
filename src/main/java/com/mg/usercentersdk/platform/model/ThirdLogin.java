/*
 * Describes one third-party login option by its id, icon, used and name values, and turns its icon
 * URI into a BitmapLoader on request.
 */
package com.mg.usercentersdk.platform.model;

import com.mg.usercentersdk.util.android.BitmapLoader;

/**
 * 初始化下发的一种第三方登录方式
 */
public class ThirdLogin {
    private String id;
    private String icon;
    private String used;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUsed(String used) {
        this.used = used;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 每次返回一个装载本登录方式图标的 BitmapLoader
     */
    public BitmapLoader getIconLoader() {
        // A new loader is made on every call and given only the icon URI, so two calls return two
        // separate loaders.
        BitmapLoader loader = new BitmapLoader();
        loader.setUri(icon);
        return loader;
    }
}
