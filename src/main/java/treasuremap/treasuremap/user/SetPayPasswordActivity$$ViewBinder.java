/*
 * Wires the views and click handlers of a SetPayPasswordActivity to its layout. bind stores six
 * views in fields and gives the SMS, submit and back views debouncing click listeners that call
 * the matching activity methods. For SMS and submit the same view is both stored and listened to.
 * unbind nulls the six fields.
 */
package treasuremap.treasuremap.user;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import treasuremap.treasuremap.R;

public class SetPayPasswordActivity$$ViewBinder<T extends SetPayPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.set_passwd_phone, "field 'set_passwd_phone'");
    target.set_passwd_phone = finder.castView(view, R.id.set_passwd_phone, "field 'set_passwd_phone'");
    view = finder.findRequiredView(source, R.id.set_passwd_code, "field 'set_passwd_code'");
    target.set_passwd_code = finder.castView(view, R.id.set_passwd_code, "field 'set_passwd_code'");
    // The description names both the field and the method because this one view serves both.
    view = finder.findRequiredView(source, R.id.set_passwd_sms, "field 'set_passwd_sms' and method 'set_passwd_sms'");
    target.set_passwd_sms = finder.castView(view, R.id.set_passwd_sms, "field 'set_passwd_sms'");
    // Repeated quick taps are dropped, so one tap sends at most one captcha request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.set_passwd_sms();
      }
    });
    view = finder.findRequiredView(source, R.id.set_passwd_one, "field 'set_passwd_one'");
    target.set_passwd_one = finder.castView(view, R.id.set_passwd_one, "field 'set_passwd_one'");
    view = finder.findRequiredView(source, R.id.set_passwd_two, "field 'set_passwd_two'");
    target.set_passwd_two = finder.castView(view, R.id.set_passwd_two, "field 'set_passwd_two'");
    view = finder.findRequiredView(source, R.id.set_passwd_submit, "field 'set_passwd_submit' and method 'set_passwd_submit'");
    target.set_passwd_submit = finder.castView(view, R.id.set_passwd_submit, "field 'set_passwd_submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.set_passwd_submit();
      }
    });
    // The back id is shared in name with the phone login screen; it is used here only for its
    // listener and is never stored.
    view = finder.findRequiredView(source, R.id.login_phone_back, "method 'login_phone_back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.login_phone_back();
      }
    });
  }

  /**
   * The three click listeners remain on their views after the fields are cleared.
   */
  @Override public void unbind(T target) {
    target.set_passwd_phone = null;
    target.set_passwd_code = null;
    target.set_passwd_sms = null;
    target.set_passwd_one = null;
    target.set_passwd_two = null;
    target.set_passwd_submit = null;
  }
}
