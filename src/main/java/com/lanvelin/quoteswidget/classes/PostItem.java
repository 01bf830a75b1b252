/*
 * Holds one post's fields, all as strings including the counts and date; the constructor stores
 * each argument in the field of the same name.
 */
package com.lanvelin.quoteswidget.classes;

public class PostItem {

    public String title;
    public String content;
    public String date;
    public String image;
    public String clicks;
    public String views;
    public String link;
    public String id;


    public PostItem(String title, String content, String date, String image, String clicks, String views, String link, String id) {
        this.title = title;
        this.content = content;
        this.date = date;
        this.image = image;
        this.clicks = clicks;
        this.views = views;
        this.link = link;
        this.id = id;
    }

}
