/*
 * Shows the current Wi-Fi connection details and a measured delay. init binds the views and starts
 * a scan through WifiAdminUtils. initdata then fills the SSID, inside and out IP, subnet mask,
 * gateway and first DNS from that same helper. initdata also starts a background thread that runs
 * the system ping against the address WifiOutIp returns and posts each output line to a Handler,
 * which updates the delay field on the thread that created it. init must run before initdata,
 * because initdata writes to the views and helper that init sets up.
 */
package com.elvono.internet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.utls.WifiAdminUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/*
 * 网络诊断界面
 */
public class NetworkDiagnosisActivity extends BaseActivity {
	private TextView title_right;
	WifiAdminUtils wifiAdminUtils;
	private TextView wifi_name,wifi_insideIp,wifi_outIp,wifi_subnetmask,wifi_gateway,wifi_dns,wifi_delay;
	Intent intent;
	/**
	 * Created in initdata before pingthread starts; the thread calls handler.obtainMessage, so it
	 * must be set by the time run begins.
	 */
	Handler handler=null;
	Thread pingthread=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_diagnosis);
		init();
		initdata();
	}
	
	@Override
	public void init() {
		title_right = (TextView) findViewById(R.id.title_right);
		title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		setImmerseLayout(findViewById(R.id.network_diagnosis_title));
		closeActivity();
		setTitleBar(R.string.network_diagnosis);
		setRightText(true, R.string.right_help);
		wifiAdminUtils=new WifiAdminUtils(this);
		wifiAdminUtils.startScan();
		wifi_name=(TextView) findViewById(R.id.wifi_name);
		wifi_insideIp=(TextView) findViewById(R.id.wifi_insideIp);
		wifi_outIp=(TextView) findViewById(R.id.wifi_outIp);
		wifi_subnetmask=(TextView) findViewById(R.id.wifi_subnetmask);
		wifi_gateway=(TextView) findViewById(R.id.wifi_gateway);
		wifi_dns=(TextView) findViewById(R.id.wifi_dns);
		wifi_delay=(TextView) findViewById(R.id.wifi_delay);
		
	}

	@Override
	public void initdata() {
		wifi_name.setText(wifiAdminUtils.getSSID());
		wifi_insideIp.setText(wifiAdminUtils.WifiinsideIp());
		wifi_outIp.setText(wifiAdminUtils.WifiOutIp());
		wifi_subnetmask.setText(wifiAdminUtils.WifiSubnetmask());
		wifi_gateway.setText(wifiAdminUtils.Wifigateway());
		wifi_dns.setText(wifiAdminUtils.Wifidns1());

		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int i = 0;
	            // Only what == 10 is handled, which is the code pingthread puts on every output
	            // line; any other message is ignored.
	            switch (msg.what) {
	                case 10: 
	               
                    String resultmsg = (String) msg.obj;
                     // Example: "... ttl=57 time=12.3 ms" gives substring(i+4, j) "=12.3 ", shown
                     // as "=12.3 ms". The summary line "... time 2003ms" has no "time=" and is
                     // skipped.
                     if (resultmsg.contains("time=")) 
                    {	
                         i = resultmsg.indexOf("time");
               
 					    int j = resultmsg.indexOf("ms");
 					    String tx = resultmsg.substring(i+4, j);
					    tx = tx+"ms";
					    // Each matching reply overwrites the previous text, so the field ends up
					    // showing the time of the last reply received.
					    wifi_delay.setText(tx);     
                     }
                     break;
	             default:
	            	 break; 
	            	 }
			}
		};
		 pingthread=new Thread(){
			 public void run() {
		         Process process = null;
		         BufferedReader successReader = null;
		         BufferedReader errorReader = null;
		         DataOutputStream dos = null;
		         try {
		        	 // Sends 3 echo requests, 1 second apart, each with a 100-byte payload, to the
		        	 // address from WifiOutIp.
		        	 String command = "ping -c 3 -i 1 -s 100 "+wifiAdminUtils.WifiOutIp();
		             process = Runtime.getRuntime().exec(command);
		             // Blocks until ping exits, so no line is relayed until all 3 replies are in
		             // or ping gives up.
		             process.waitFor();
		             InputStream in = process.getInputStream();
		             successReader = new BufferedReader(new InputStreamReader(in));
		             errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		             String lineStr = "";
		             // Each stdout line becomes a what=10 message with CRLF appended. The 1 second
		             // sleep spaces out the UI updates, so the header, 3 replies and summary
		             // appear over several seconds.
		             while ((lineStr = successReader.readLine()) != null) {
		            	 Message msg=handler.obtainMessage();
		                msg.obj= lineStr+"\r\n";
		                msg.what=10;
		                msg.sendToTarget();
		                sleep(1000);
		            }
		         } catch (Exception e) {
		             e.printStackTrace();
		         } 
		         finally
		         {
		             // Closes whichever readers were opened and then destroys the process, also
		             // when exec, waitFor or reading threw.
		             try 
		             {
		                 if (dos != null)
		                 {
		                     dos.close();
		                 }
		                 if (successReader != null)
		                 {
		                     successReader.close();
		                 }
		                 if (errorReader != null)
		                 {
		                     errorReader.close();
		                 }
		             } catch (IOException e) {
		                 e.printStackTrace();
		             }
		                            
		             if (process != null) 
		             {
		                 process.destroy();
		             }
		            
		         }
		}};
		 pingthread.start();
	}


}
