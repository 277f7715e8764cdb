/*
 * Holds one entry as public id and name strings.
 */
package com.torverix.community.bean;

public class PopListViewBean {

    public String id;

    public String name;
}
