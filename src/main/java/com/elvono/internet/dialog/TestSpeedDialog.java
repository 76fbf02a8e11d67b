/*
 * Menu dialog with six rows, the title row plus statistics_one to statistics_five, each of which
 * starts one activity and closes the dialog. onCreate looks up the rows and registers the dialog
 * as their shared click listener. onClick then maps the clicked view id to an activity class. No
 * extras are sent, so each target activity gets nothing beyond its class.
 */
package com.elvono.internet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.elvono.internet.R;
import com.elvono.internet.activity.HistorySpeedActivity;
import com.elvono.internet.activity.TestPingActivity;
import com.elvono.internet.activity.TestPingTwoActivity;
import com.elvono.internet.activity.TestSpeedActivity;
import com.elvono.internet.activity.WebSiteTestSpeedActivity;
import com.elvono.internet.activity.WebsiteSpeedActivity;

public class TestSpeedDialog extends Dialog implements View.OnClickListener{
    /**
     * Each row listed here must be found in onCreate and given a case in onClick, or clicks on it
     * do nothing.
     */
    private RelativeLayout statistics_one,statistics_two,statistics_three,statistics_four,statistics_five,test_speed_title;
    Context context;
    Intent intent;


    /**
     * Only this constructor sets context, which onClick uses to start every target activity.
     */
    public TestSpeedDialog(Context context) {
        super(context);
        this.context=context;
    }

    public TestSpeedDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TestSpeedDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.testspeed_dialog);
        test_speed_title=(RelativeLayout)findViewById(R.id.test_speed_title);
        statistics_one=(RelativeLayout)findViewById(R.id.statistics_one);
        statistics_two=(RelativeLayout)findViewById(R.id.statistics_two);
        statistics_three=(RelativeLayout)findViewById(R.id.statistics_three);
        statistics_four=(RelativeLayout)findViewById(R.id.statistics_four);
        statistics_five=(RelativeLayout)findViewById(R.id.statistics_five);
        // test_speed_title is a clickable row too, and it opens TestSpeedActivity.
        test_speed_title.setOnClickListener(this);
        statistics_one.setOnClickListener(this);
        statistics_two.setOnClickListener(this);
        statistics_three.setOnClickListener(this);
        statistics_four.setOnClickListener(this);
        statistics_five.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Worked example: a tap on statistics_two builds an intent for TestPingActivity, starts it
        // from context and then dismisses this dialog. statistics_four reaches
        // HistorySpeedActivity the same way.
        switch (v.getId()){
            case R.id.test_speed_title:
                intent=new Intent(context, TestSpeedActivity.class);
                // The activity is started before dismiss, and the shared intent field is
                // overwritten on every click.
                context.startActivity(intent);
                dismiss();
                break;
            case R.id.statistics_one:
                intent=new Intent(context, WebSiteTestSpeedActivity.class);
                context.startActivity(intent);
                dismiss();
                break;
            case R.id.statistics_two:
                intent=new Intent(context, TestPingActivity.class);
                context.startActivity(intent);
                dismiss();
                break;
            case R.id.statistics_three:
                intent=new Intent(context, TestPingTwoActivity.class);
                context.startActivity(intent);
                dismiss();
                break;
            case R.id.statistics_four:
                intent=new Intent(context, HistorySpeedActivity.class);
                context.startActivity(intent);
                dismiss();
                break;
            case R.id.statistics_five:
                intent=new Intent(context, WebsiteSpeedActivity.class);
                context.startActivity(intent);
                dismiss();
                break;
        }
    }
}
