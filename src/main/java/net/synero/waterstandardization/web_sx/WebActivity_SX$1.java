package net.synero.waterstandardization.web_sx;

import android.view.View;

class WebActivity_SX$1 implements View.OnClickListener {

    WebActivity_SX activity;

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
