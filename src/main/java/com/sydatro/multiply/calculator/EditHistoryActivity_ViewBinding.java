/*
 * Butter Knife binding for EditHistoryActivity: the constructor finds the required toolbar view in
 * source and stores it in mToolBar, and unbind clears that field and its own target, throwing if
 * called a second time.
 */
package com.sydatro.multiply.calculator;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydatro.multiply.R;

public class EditHistoryActivity_ViewBinding implements Unbinder {
  private EditHistoryActivity target;

  public EditHistoryActivity_ViewBinding(EditHistoryActivity target, View source) {
    this.target = target;

    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    EditHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
  }
}
