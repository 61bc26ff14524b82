/*
 * Connects the four clickable views of the login screen to LoginActivity's click methods, so those
 * @OnClick methods run once ButterKnife.bind is called in onCreate. Each view is looked up as
 * required, so a layout missing any of these ids fails at bind time instead of leaving a button
 * that does nothing. No view references are kept on the target.
 */
package treasuremap.treasuremap.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import treasuremap.treasuremap.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_cancel, "method 'login_cancel'");
    // The debounced listener means a burst of taps calls login_cancel once, not once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.login_cancel();
      }
    });
    view = finder.findRequiredView(source, R.id.to_login_phone, "method 'to_login_phone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.to_login_phone();
      }
    });
    view = finder.findRequiredView(source, R.id.to_login_wechat, "method 'to_login_wechat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.to_login_wechat();
      }
    });
    view = finder.findRequiredView(source, R.id.to_login_weibo, "method 'to_login_weibo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.to_login_weibo();
      }
    });
  }

  /**
   * Left empty because bind stores nothing on the target that would need clearing.
   */
  @Override public void unbind(T target) {
  }
}
