/*
 * Holds an ad's title, image URL and app URL as plain bean properties; the title field is read and
 * written through getAppTitle and setAppTitle.
 */
package com.example.ayurnew.Model;

public class AdsModel {

    private String title;
    private String imageUrl;
    private String urlApp;

    public String getUrlApp() {
        return urlApp;
    }

    public void setUrlApp(String urlApp) {
        this.urlApp = urlApp;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAppTitle() {
        return title;
    }

    public void setAppTitle(String title) {
        this.title = title;
    }
}
