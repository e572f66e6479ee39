/*
 * Supplies a title for each position, such as a page indicator label.
 */
package com.cylalix.wicity.home.views;

public interface TitleProvider {
    public String getTitle(int position);
}
