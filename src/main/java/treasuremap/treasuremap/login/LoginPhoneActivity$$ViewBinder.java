/*
 * Connects LoginPhoneActivity's seven bound fields and four click methods to views in its layout.
 * bind looks up each id as required and casts it to the field's type, so a missing id or a wrong
 * view class fails when ButterKnife.bind runs in onCreate. unbind nulls the fields again so the
 * activity stops holding the views.
 */
package treasuremap.treasuremap.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import treasuremap.treasuremap.R;

public class LoginPhoneActivity$$ViewBinder<T extends LoginPhoneActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_phone_title, "field 'login_phone_title'");
    target.login_phone_title = finder.castView(view, R.id.login_phone_title, "field 'login_phone_title'");
    view = finder.findRequiredView(source, R.id.login_phone_phonenumber, "field 'login_phone_phonenumber'");
    target.login_phone_phonenumber = finder.castView(view, R.id.login_phone_phonenumber, "field 'login_phone_phonenumber'");
    view = finder.findRequiredView(source, R.id.login_phone_sms_msg, "field 'login_phone_sms_msg'");
    target.login_phone_sms_msg = finder.castView(view, R.id.login_phone_sms_msg, "field 'login_phone_sms_msg'");
    // One lookup serves both the field and the click listener, and the description string names
    // both uses for the error message.
    view = finder.findRequiredView(source, R.id.login_phone_get_sms_msg, "field 'login_phone_get_sms_msg' and method 'login_phone_get_sms_msg'");
    target.login_phone_get_sms_msg = finder.castView(view, R.id.login_phone_get_sms_msg, "field 'login_phone_get_sms_msg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.login_phone_get_sms_msg();
      }
    });
    view = finder.findRequiredView(source, R.id.login_phone_submit, "field 'login_phone_submit' and method 'login_phone_submit'");
    target.login_phone_submit = finder.castView(view, R.id.login_phone_submit, "field 'login_phone_submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.login_phone_submit();
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_agreement_layout, "field 'bottom_agreement_layout'");
    // Assigned without castView because the field is declared as a plain View.
    target.bottom_agreement_layout = view;
    view = finder.findRequiredView(source, R.id.login_phone_hint, "field 'login_phone_hint'");
    target.login_phone_hint = finder.castView(view, R.id.login_phone_hint, "field 'login_phone_hint'");
    // Back and agreement are click-only, so no field is assigned for them and unbind has nothing
    // to clear for them.
    view = finder.findRequiredView(source, R.id.login_phone_back, "method 'login_phone_back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.login_phone_back();
      }
    });
    view = finder.findRequiredView(source, R.id.login_phone_agreement, "method 'login_phone_agreement'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.login_phone_agreement();
      }
    });
  }

  /**
   * Only the seven field references are cleared; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.login_phone_title = null;
    target.login_phone_phonenumber = null;
    target.login_phone_sms_msg = null;
    target.login_phone_get_sms_msg = null;
    target.login_phone_submit = null;
    target.bottom_agreement_layout = null;
    target.login_phone_hint = null;
  }
}
