/*
 * Serializable holder for one game server entry: an id, an area id, the area name, the server
 * name, its IP and the game name, each reached through a plain getter and setter. Being
 * Serializable lets an instance be written with Java serialization, for example into a Bundle.
 */
package com.elvono.internet.bean;

import java.io.Serializable;

public class GameBean implements Serializable {
    private int id;

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    /**
     * Fields are declared between the accessors; all of them stay 0 or null until set.
     */
    private int areaId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    private String gameArea;
    private String server_name;

    public String getGameArea() {
        return gameArea;
    }

    public void setGameArea(String gameArea) {
        this.gameArea = gameArea;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public void setServer_ip(String server_ip) {
        this.server_ip = server_ip;
    }

    private String server_ip;
    private String game_name;

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }
}
