/*
 * Shows a text file from external storage on a titled screen. init sets up the title bar, reads
 * the file through FileUtils, and puts its content in the TextView, or a fallback message when the
 * content is null or empty.
 */
package com.elvono.internet.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.utls.FileUtils;

import java.io.IOException;

public class UpDateDetails extends BaseActivity {
    private TextView updateDetails;
    private FileUtils fileUtils;
    /**
     * This is a fixed absolute path. If reading throws IOException, neither message is set and the
     * TextView keeps its layout text.
     */
    private String filePath ="/sdcard/Test/InterManage.txt";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_date_details);
        init();
    }

    @Override
    public void init() {
        setImmerseLayout(findViewById(R.id.updatedetails_title));
        closeActivity();
        setTitleBar(R.string.updatedetails_title);
        setRightText(false,null);
        fileUtils=new FileUtils();
        updateDetails=(TextView)findViewById(R.id.updateDetails);
        try {
            String content=fileUtils.readTxtFile(filePath);
            if (content!=null&&!"".equals(content)){
                updateDetails.setText(content);
            }else {
                updateDetails.setText("无更新日志");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void initdata() {

    }
}
