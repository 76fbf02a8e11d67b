/*
 * Builds the "more" screen from the more_fragment layout and turns each of its seven row layouts
 * into a button that opens its own activity. onCreateView inflates the layout only once and keeps
 * it in view. It then runs init to look up the rows and attach a click listener to each, and
 * initdata, which does nothing. Every listener stores its intent in the shared intent field just
 * before passing it to startActivity.
 */
package com.elvono.internet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elvono.internet.R;
import com.elvono.internet.activity.AboutActivity;
import com.elvono.internet.activity.ChangeMsgActivity;
import com.elvono.internet.activity.EmaiLActivity;
import com.elvono.internet.activity.FeedbackActivity;
import com.elvono.internet.activity.FindPSDActivity;
import com.elvono.internet.activity.ProblemActivity;
import com.elvono.internet.activity.UpdateActivity;
import com.elvono.internet.base.BaseFragment;

/**
 * 更多Fragment
 */
public class MoreFragment extends BaseFragment {
    /**
     * Root of the inflated layout, kept across onCreateView calls so inflation happens only the
     * first time; later calls reuse it and run init on it again.
     */
    View view;
    private RelativeLayout about_us;//关于我们
    private RelativeLayout problem;//常见问题
    private RelativeLayout feedback;//意见反馈
    private RelativeLayout update;//检测更新
    private RelativeLayout change_msg;//修改信息
    private RelativeLayout email_adress;
    private RelativeLayout find_psd;
    /**
     * Written by whichever row was last clicked; nothing reads it except the startActivity call
     * that follows each assignment.
     */
    Intent intent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.more_fragment, container, false);
        }
        // init must run after view is set, because every lookup goes through view.findViewById; an
        // id absent from the layout gives null and the setOnClickListener call that follows
        // throws.
        init();
        initdata();
        return view;
    }

    @Override
    public void init() {
        // The cast needs the about_us node in more_fragment to be a RelativeLayout, or a subclass
        // of it, otherwise a ClassCastException is thrown; the six lookups below carry the same
        // requirement.
        about_us = (RelativeLayout) view.findViewById(R.id.about_us);
        about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
            }
        });

        problem = (RelativeLayout) view.findViewById(R.id.problem);
        problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), ProblemActivity.class);
                startActivity(intent);
            }
        });

        feedback = (RelativeLayout) view.findViewById(R.id.feedback);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
            }
        });

        update = (RelativeLayout) view.findViewById(R.id.update);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), UpdateActivity.class);
                startActivity(intent);
            }
        });
        change_msg = (RelativeLayout) view.findViewById(R.id.change_msg);
        change_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), ChangeMsgActivity.class);
                startActivity(intent);
            }
        });
        email_adress = (RelativeLayout) view.findViewById(R.id.email_adress);
        email_adress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), EmaiLActivity.class);
                startActivity(intent);
            }
        });
        find_psd = (RelativeLayout) view.findViewById(R.id.find_psd);
        find_psd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), FindPSDActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Left empty because this screen loads no data, but onCreateView still calls it after init.
     */
    @Override
    public void initdata() {

    }

}
