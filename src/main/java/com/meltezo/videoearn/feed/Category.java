/*
 * Plain holder that pairs a category id with its display name.
 */
package com.meltezo.videoearn.feed;

public class Category {

    public String id, name;

    public Category(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
