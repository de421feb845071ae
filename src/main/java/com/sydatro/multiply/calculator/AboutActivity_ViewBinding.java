package com.sydatro.multiply.calculator;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydatro.multiply.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity aboutActivity;

  public AboutActivity_ViewBinding(AboutActivity aboutActivity, View view) {
    this.aboutActivity = aboutActivity;
    // Throws if the layout has no toolbar view of that type, so the null check in initViews only
    // matters after unbinding.
    aboutActivity.mToolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    AboutActivity aboutActivity = this.aboutActivity;
    // Unbinding twice is an error rather than a no-op.
    if (aboutActivity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.aboutActivity = null;
    aboutActivity.mToolbar = null;
  }
}
