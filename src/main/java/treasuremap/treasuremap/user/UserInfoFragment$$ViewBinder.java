/*
 * Connects a UserInfoFragment to its inflated layout. bind looks up each required view by id and
 * casts it into the matching package-visible field of the fragment. It also puts a click listener
 * on five views, each calling the fragment method of the same name. unbind undoes only the field
 * half, setting those eight fields back to null. bind must run after the layout is inflated and
 * before any field is read, and the fragment does this from onCreateView.
 */
package treasuremap.treasuremap.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import treasuremap.treasuremap.R;

public class UserInfoFragment$$ViewBinder<T extends UserInfoFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call throws if the id is absent from source, and the quoted description
   * names the field or method in that error. A layout missing any of these ids therefore fails
   * here rather than leaving a null field. castView gives each view the field's declared type, for
   * example CircleImageView for the avatar and ImageView for the gender icon.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_info_avatar, "field 'user_info_avatar'");
    target.user_info_avatar = finder.castView(view, R.id.user_info_avatar, "field 'user_info_avatar'");
    view = finder.findRequiredView(source, R.id.user_info_send_rewards_count, "field 'user_info_send_rewards_count'");
    target.user_info_send_rewards_count = finder.castView(view, R.id.user_info_send_rewards_count, "field 'user_info_send_rewards_count'");
    view = finder.findRequiredView(source, R.id.user_info_get_rewards_count, "field 'user_info_get_rewards_count'");
    target.user_info_get_rewards_count = finder.castView(view, R.id.user_info_get_rewards_count, "field 'user_info_get_rewards_count'");
    view = finder.findRequiredView(source, R.id.user_info_nickname, "field 'user_info_nickname'");
    target.user_info_nickname = finder.castView(view, R.id.user_info_nickname, "field 'user_info_nickname'");
    view = finder.findRequiredView(source, R.id.user_info_gender, "field 'user_info_gender'");
    target.user_info_gender = finder.castView(view, R.id.user_info_gender, "field 'user_info_gender'");
    view = finder.findRequiredView(source, R.id.user_info_age, "field 'user_info_age'");
    target.user_info_age = finder.castView(view, R.id.user_info_age, "field 'user_info_age'");
    view = finder.findRequiredView(source, R.id.user_info_constellation, "field 'user_info_constellation'");
    target.user_info_constellation = finder.castView(view, R.id.user_info_constellation, "field 'user_info_constellation'");
    view = finder.findRequiredView(source, R.id.user_info_my_wallet_money, "field 'user_info_my_wallet_money'");
    target.user_info_my_wallet_money = finder.castView(view, R.id.user_info_my_wallet_money, "field 'user_info_my_wallet_money'");
    view = finder.findRequiredView(source, R.id.user_info_to_edit, "method 'user_info_to_edit'");
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // handled, so a quick double tap opens the target screen once; the same wrapper is used for
    // all five click targets.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.user_info_to_edit();
      }
    });
    view = finder.findRequiredView(source, R.id.user_info_to_my_wallet, "method 'user_info_to_my_wallet'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.user_info_to_my_wallet();
      }
    });
    view = finder.findRequiredView(source, R.id.user_pay_passwd, "method 'user_pay_passwd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.user_pay_passwd();
      }
    });
    view = finder.findRequiredView(source, R.id.user_info_production, "method 'user_info_production'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.user_info_production();
      }
    });
    view = finder.findRequiredView(source, R.id.user_info_logout, "method 'user_info_logout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.user_info_logout();
      }
    });
  }

  /**
   * Clears only the eight view fields; the click listeners set in bind stay attached to their
   * views and still reference target.
   */
  @Override public void unbind(T target) {
    target.user_info_avatar = null;
    target.user_info_send_rewards_count = null;
    target.user_info_get_rewards_count = null;
    target.user_info_nickname = null;
    target.user_info_gender = null;
    target.user_info_age = null;
    target.user_info_constellation = null;
    target.user_info_my_wallet_money = null;
  }
}
