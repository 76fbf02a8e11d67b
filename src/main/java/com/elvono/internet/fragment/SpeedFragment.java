/*
 * Presents four speed-test entries from the speed_fragment layout and opens the matching test
 * activity for whichever one is tapped. The fragment itself is the single click listener for all
 * four rows, so onClick tells them apart by view id. The layout is inflated only on the first
 * onCreateView call, and init attaches the listeners again on every call.
 */
package com.elvono.internet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvono.internet.R;
import com.elvono.internet.activity.GamesTestActivity;
import com.elvono.internet.activity.HtmlTestSpeedStartActivity;
import com.elvono.internet.activity.StartTestWifiActivity;
import com.elvono.internet.activity.TestSpeedStartActivity;
import com.elvono.internet.base.BaseFragment;

/**
 * 测速Fragment
 */
public class SpeedFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Inflated root, reused on later onCreateView calls.
     */
    View view;
    /**
     * Overwritten on each click just before startActivity.
     */
    Intent intent;
    private LinearLayout test_speed;
    private LinearLayout test_wifi;
    private LinearLayout test_html;
    private LinearLayout test_games;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.speed_fragment, container, false);
        }
        init();
        initdata();
        return view;
    }

    @Override
    public void init() {

        // Each cast needs the matching node in speed_fragment to be a LinearLayout, otherwise a
        // ClassCastException is thrown.
        test_speed = (LinearLayout) view.findViewById(R.id.test_speed);
        test_wifi = (LinearLayout) view.findViewById(R.id.test_wifi);
        test_html= (LinearLayout) view.findViewById(R.id.test_html);
        test_games=(LinearLayout)view.findViewById(R.id.test_games);
        // Passing this sends every tap on the four rows to onClick below.
        test_speed.setOnClickListener(this);
        test_wifi.setOnClickListener(this);
        test_html.setOnClickListener(this);
        test_games.setOnClickListener(this);
    }

    /**
     * Left empty because this screen loads no data.
     */
    @Override
    public void initdata() {

    }

    @Override
    public void onClick(View v) {
        // Matches on resource ids; a view whose id is not listed falls through the switch and
        // nothing starts.
        switch (v.getId()) {
            case R.id.test_speed:
                intent = new Intent(getActivity(), TestSpeedStartActivity.class);
                startActivity(intent);
                break;
            case R.id.test_wifi:
                intent = new Intent(getActivity(), StartTestWifiActivity.class);
                startActivity(intent);
                break;
            case R.id.test_html:
                intent = new Intent(getActivity(), HtmlTestSpeedStartActivity.class);
                startActivity(intent);
                break;
            case R.id.test_games:
                intent=new Intent(getActivity(), GamesTestActivity.class);
                startActivity(intent);
                break;
        }
    }
}
