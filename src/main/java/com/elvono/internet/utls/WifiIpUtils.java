/*
 * Lists the entries of the kernel ARP table by reading /proc/net/arp line by line and turning each
 * entry row into a DeviceBean.
 */
package com.elvono.internet.utls;

import com.elvono.internet.bean.DeviceBean;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class WifiIpUtils
{
	public static List<DeviceBean> getConnectedHotIP() {
        final List<DeviceBean> connectedIP = new ArrayList<DeviceBean>();
        try {
            final BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                // Columns are padded with runs of spaces, so " +" yields one field per column.
                final String[] splitted = line.split(" +");
                // The header line splits into nine fields ("IP", "address", "HW", "type", ...), so
                // the upper bound of 6 drops it while six-column entry rows pass.
                if ((splitted.length <= 6) && (splitted.length >= 4) ) {
                	DeviceBean devices =new DeviceBean();
                    String ip = splitted[0];
                    String type = splitted[1];
                    String Flags = splitted[2];
                    String adress = splitted[3];
                    String device = splitted[4];
                    devices.setIP(ip);
                    devices.setType(type);
                    devices.setFlags(Flags);
                    devices.setAdress(adress);
                    devices.setDevice(device);
                    connectedIP.add(devices);
                    
                }
            }
        } catch (Exception e) {
			e.printStackTrace();
		}
        return connectedIP;
    }
	
}
