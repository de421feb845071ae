/*
 * Shows the about screen. It gives the base activity the about layout, and once the toolbar is
 * bound it makes the toolbar the action bar, sets the about title, and adds a back icon that calls
 * onBackPressed.
 */
package com.sydatro.multiply.calculator;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.sydatro.multiply.R;

public class AboutActivity extends BaseActivity {

  @BindView(R.id.toolbar)
  Toolbar mToolbar;

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_about;
  }

  @Override
  protected void initData(Bundle bundle) {

  }

  @Override
  protected void initViews(Bundle bundle) {
    if (mToolbar!= null){
      setSupportActionBar(mToolbar);
      getSupportActionBar().setTitle(null);
      mToolbar.setTitle(R.string.about_us);
      mToolbar.setNavigationIcon(R.drawable.ic_back);
      mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onBackPressed();
        }
      });
    }
  }
}
