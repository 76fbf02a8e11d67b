/*
 * Holds a report header and turns it into a JSON string with toJson; the constructor sets tm and
 * ac and fixes pro and sv, while ty stays 0.
 */
package com.testin.agent.c;

import com.testin.agent.a.h;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportHeader {
    protected long     tm = Long.valueOf(0);             // generate time
    private String     pro = "NA";
    private String     ac = "NA";
    private int        ty = 0;
    private String     sv = "NA";

    public ReportHeader(String report_ac, long tm) {
        this.tm = tm;
        ac = report_ac;
        pro = "5.2.0";
        sv = "0.9.0";
    }
             
           
    public String toJson(){
        JSONObject jo = new JSONObject();
        
        // When h.a is null the result is the empty object "{}"; a JSONException stops the filling
        // and returns what was put so far.
        if(h.a!=null){
	        try {
	            jo.put("ak", h.a.getAppKey());
	            jo.put("tm",tm);
	            jo.put("pro", pro);
	            jo.put("ac", ac);
	            jo.put("ty", ty);
	            jo.put("sv", this.sv);
	        } catch (JSONException e) {
	        }
        }
        
        return jo.toString();
    }


    
}
