/*
 * Both fields start empty. The getters and setters only read and write them, and the fields are
 * public as well.
 */
package com.qualaro.model;

/** A sort order of a product list: the alias the backend takes and the title shown. */
public class SortOption {

    public String alias = "";
    public String title = "";

    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
