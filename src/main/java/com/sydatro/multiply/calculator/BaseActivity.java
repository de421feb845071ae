/*
 * Gives every screen the same start. onCreate sets the layout from getLayoutResId, binds views
 * with ButterKnife and sets mContext. It then calls initData before initViews, so views can use
 * data loaded first. openActivity and launchActivityForResult start a screen of the given class,
 * adding the bundle's extras when one is given.
 */
package com.sydatro.multiply.calculator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Base of the app's screens: sets the layout, binds its views, then hands the start to initData
 * and initViews, in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // Binding has to follow setContentView, because the views it looks up live in that layout.
        ButterKnife.bind(this);
        mContext = this;
        initData(savedInstanceState);
        initViews(savedInstanceState);
    }

    protected abstract int getLayoutResId();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initViews(Bundle savedInstanceState);

    protected void openActivity(Class<?> cls, Bundle bundle) {
        startActivity(intentFor(cls, bundle));
    }

    protected void launchActivityForResult(int requestCode, Class<?> cls, Bundle bundle) {
        startActivityForResult(intentFor(cls, bundle), requestCode);
    }

    private Intent intentFor(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
}
