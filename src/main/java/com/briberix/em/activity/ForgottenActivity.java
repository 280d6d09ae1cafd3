/*
 * Shows the header bar of the forgotten-password screen. onCreate inflates the layout, binds the
 * header views and runs initViews, which shows the back arrow, sets the title and routes both
 * header images to onClick. Only the back arrow does anything there: it closes the activity.
 */
package com.briberix.em.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.briberix.em.R;

public class ForgottenActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.header_bar_image_back) ImageView mBack;
    @Bind(R.id.header_bar_image_right) ImageView mRight;
    @Bind(R.id.header_bar_text_title) TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotten);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // content.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(this);
        mRight.setOnClickListener(this);
        mTitle.setText(R.string.forget_password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.header_bar_image_back:
            finish();
            break;
        default:
            break;
        }
    }
}
