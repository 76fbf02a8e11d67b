/*
 * Shows a menu of seven statistics entries. init finds each TextView and registers the activity
 * itself as the click listener for all of them. onClick then picks the target screen from the id
 * of the clicked view. The last two entries share a destination, DiagonsisResultActivity, and set
 * its "result" extra to false and true. onCreate calls only init, and initdata has no body.
 */
package com.elvono.internet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;

public class StatisticsActivity extends BaseActivity implements View.OnClickListener{
    private TextView statistics_one,statistics_two,statistics_three,statistics_four,statistics_five,statistics_six,
            statistics_seven;
    /**
     * This field is reused for every click and holds the intent built for the latest tap.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.statistics);
        init();
    }

    @Override
    public void init() {
        setImmerseLayout(findViewById(R.id.statistics_title));
        closeActivity();
        setTitleBar(R.string.statistics_title);
        setRightText(false,null);
        statistics_one=(TextView)findViewById(R.id.statistics_one);
        statistics_two=(TextView)findViewById(R.id.statistics_two);
        statistics_three=(TextView)findViewById(R.id.statistics_three);
        statistics_four=(TextView)findViewById(R.id.statistics_four);
        statistics_five=(TextView)findViewById(R.id.statistics_five);
        statistics_six=(TextView)findViewById(R.id.statistics_six);
        statistics_seven=(TextView)findViewById(R.id.statistics_seven);
        // All seven views share this listener, so a new entry needs both a registration here and a
        // case in onClick.
        statistics_one.setOnClickListener(this);
        statistics_two.setOnClickListener(this);
        statistics_three.setOnClickListener(this);
        statistics_four.setOnClickListener(this);
        statistics_five.setOnClickListener(this);
        statistics_six.setOnClickListener(this);
        statistics_seven.setOnClickListener(this);

    }

    @Override
    public void initdata() {

    }


    @Override
    public void onClick(View v) {
        // A view id with no matching case leaves the switch without opening anything.
        switch (v.getId()){
            case R.id.statistics_one:
                intent=new Intent(this,WebSiteTestSpeedActivity.class);
                startActivity(intent);
                break;
            case R.id.statistics_two:
                intent=new Intent(this,TestPingActivity.class);
                startActivity(intent);
                break;
            case R.id.statistics_three:
                intent=new Intent(this,TestPingTwoActivity.class);
                startActivity(intent);
                break;
            case R.id.statistics_four:
                intent=new Intent(this,HistorySpeedActivity.class);
                startActivity(intent);
                break;
            case R.id.statistics_five:
                intent=new Intent(this,WebsiteSpeedActivity.class);
                startActivity(intent);
                break;
            case R.id.statistics_six:
                // The boolean "result" extra is the only difference between the sixth and seventh
                // entries.
                intent=new Intent(this, DiagonsisResultActivity.class);
                intent.putExtra("result",false);
                startActivity(intent);
                break;
            case R.id.statistics_seven:
                intent=new Intent(this,DiagonsisResultActivity.class);
                intent.putExtra("result",true);
                startActivity(intent);
                break;
        }

    }
}
