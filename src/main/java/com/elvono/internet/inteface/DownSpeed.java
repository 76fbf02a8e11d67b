/*
 * Thread whose run creates a SocketDownService for Constant.testSpeed on port 10000, tagged with
 * num and reporting to the given DownCallBack, starts it, and returns right away.
 */
package com.elvono.internet.inteface;

import com.elvono.internet.service.SocketDownService;
import com.elvono.internet.utls.Constant;

public class DownSpeed extends Thread {

    DownCallBack downCallBack;
    private int num;

    public DownSpeed(int num, DownCallBack downCallBack) {
        this.downCallBack = downCallBack;
        this.num = num;
    }

    @Override
    public void run() {
        super.run();
        SocketDownService sd = new SocketDownService(Constant.testSpeed, 10000, num, downCallBack);
        sd.start();
    }
}
