/*
 * Menu dialog with two rows, each of which opens DiagonsisResultActivity and then closes the
 * dialog. The rows differ only in the boolean "result" extra: statistics_six sends false and
 * statistics_seven sends true.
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
import com.elvono.internet.activity.DiagonsisResultActivity;

public class StatisticsDialog  extends Dialog implements View.OnClickListener{
    private RelativeLayout statistics_six,statistics_seven;
    Context context;
    Intent intent;
    /**
     * Only this constructor sets context, which onClick needs to build and start the intent.
     */
    public StatisticsDialog(Context context) {
        super(context);
        this.context=context;
    }

    public StatisticsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected StatisticsDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.statistics_dialog);
        statistics_six=(RelativeLayout)findViewById(R.id.statistics_six);
        statistics_seven=(RelativeLayout)findViewById(R.id.statistics_seven);

        // The dialog itself is the listener for both rows, so onClick tells them apart by view id.
        statistics_six.setOnClickListener(this);
        statistics_seven.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // A view id without a case does nothing and leaves the dialog open.
        switch (v.getId()){
            case R.id.statistics_six:
                intent=new Intent(context,DiagonsisResultActivity.class);
                intent.putExtra("result",false);
                context.startActivity(intent);
                dismiss();
                break;
            case R.id.statistics_seven:
                intent=new Intent(context,DiagonsisResultActivity.class);
                intent.putExtra("result",true);
                context.startActivity(intent);
                dismiss();
                break;
        }
    }
}
