/*
 * Callback pair, each taking a speed value and a count.
 */
package com.elvono.internet.service;

public interface NetServiceCallBack {
    void getSpeed(int speed, int num);

    void finish(int speed, int num);
}
