/*
 * Holds one quote with its author, tags and user; a null user is stored as an empty string.
 */
package com.lanvelin.quoteswidget.classes;

public class QuoteItem {

    public String quote;
    public String author;
    public String tags;
    public String user;

    public QuoteItem(String quote, String author, String tags, String user) {
        this.quote = quote;
        this.author = author;
        this.tags = tags;
        this.user = user == null ? "" : user;
    }

}
