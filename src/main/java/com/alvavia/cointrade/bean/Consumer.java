/*
 * Holder for the logged-in user's id and token, written and read by ConsumerDao and kept in
 * AppApplication.consumer.
 */
package com.alvavia.cointrade.bean;

/**
 * 登录用户：id和token，未登录时id为0、token为空
 */
public class Consumer {

    private int id;
    private String token;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
