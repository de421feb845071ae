/*
 * Binds two MainActivityDuplicate fields to views under the given root: R.id.toolbar as a Toolbar
 * and R.id.adView as a Chronometer. The lookup fails if either view is missing or has another
 * type. unbind nulls both fields and the target, and throws if it is called a second time.
 */
package com.sydatro.multiply.calculator;

import android.view.View;
import android.widget.Chronometer;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydatro.multiply.R;

public class MainActivityDuplicate_ViewBinding implements Unbinder {
  private MainActivityDuplicate target;

  public MainActivityDuplicate_ViewBinding(MainActivityDuplicate target, View source) {
    this.target = target;

    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
    target.chrono = Utils.findRequiredViewAsType(source, R.id.adView, "field 'chrono'", Chronometer.class);
  }

  @Override
  public void unbind() {
    MainActivityDuplicate target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
    target.chrono = null;
  }
}
