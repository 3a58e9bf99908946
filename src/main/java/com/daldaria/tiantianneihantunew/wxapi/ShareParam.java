/*
 * A mutable holder for what a page shares: title, description, image URL and link, each set on its
 * own and null until set. The title has no getter, because WXUitls.share takes its title as a
 * separate argument.
 */
package com.daldaria.tiantianneihantunew.wxapi;

public class ShareParam {
    private String title;
    private String description;
    private String imageUrl;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
