package com.quavivel.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One Discover row: its title, the search id its homes are loaded with, and the homes loaded so
 * far. The home list is null until something is set or added.
 */
public class DiscoveryItem {

    private String name;
    private String resId;
    private List<Home> homeList;

    public DiscoveryItem(String name, String resId) {
        this.name = name;
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public String getResId() {
        return resId;
    }

    public List<Home> getHomeList() {
        return homeList;
    }

    public void setHomeList(List<Home> homeList) {
        this.homeList = homeList;
    }

    /**
     * Starts a new list rather than clearing the old one in place, so a list handed to the
     * activity's Discover cache is left as it was.
     */
    public void clearHomes() {
        homeList = new ArrayList<>();
    }

    public void addHome(Home home) {
        if (homeList == null) {
            homeList = new ArrayList<>();
        }
        homeList.add(home);
    }

    public int getHomeCount() {
        return homeList == null ? 0 : homeList.size();
    }

    public Home getHomeAt(int position) {
        return homeList.get(position);
    }
}
