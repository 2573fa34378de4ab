/*
 * Stand-in for the city picker library (com.lljjcoder citypicker): one city of the area list.
 */
package com.lljjcoder.bean;

public class CityBean {

    private String id;
    private String name;

    public CityBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
