/*
 * Holds one game from the server list, its id and name, plus a check flag that starts false and
 * records whether the row is ticked.
 */
package com.elvono.internet.bean;

/**
 * 游戏列表的一项（接口getGameName），check为列表里的勾选状态
 */
public class GamesBean {
    private int id;
    private String game_name;
    private boolean check;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
