/*
 * Binds the reward-selection screen's views to its activity fields and routes its clicks to the
 * activity's handler methods. bind finds each view by id in source, casts it to the field's
 * declared type and stores it. For the header, back, pass, no-pass, more and share views, bind
 * also attaches a debouncing click listener that calls the matching method on the target. The
 * header view gets both a field and a click method. unbind clears only the view fields, so it must
 * come after bind, and the listeners set in bind stay on the views.
 */
package treasuremap.treasuremap.rewards;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import treasuremap.treasuremap.R;

/**
 * Generic over T so the same binder serves the activity or any subclass of it;
 * ButterKnife.bind(activity) finds this class by the $$ViewBinder suffix on the activity's class
 * name.
 */
public class MyRewardSelectActivity$$ViewBinder<T extends MyRewardSelectActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout that lacks any of these ids makes bind fail
   * with the quoted description in its message instead of leaving a null field; castView fails in
   * the same way if the view's class does not match the field type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reward_select_card_layout, "field 'reward_select_card_layout'");
    target.reward_select_card_layout = finder.castView(view, R.id.reward_select_card_layout, "field 'reward_select_card_layout'");
    view = finder.findRequiredView(source, R.id.reward_select_card, "field 'reward_select_card'");
    target.reward_select_card = finder.castView(view, R.id.reward_select_card, "field 'reward_select_card'");
    view = finder.findRequiredView(source, R.id.reward_select_card_hint_text, "field 'reward_select_card_hint_text'");
    target.reward_select_card_hint_text = finder.castView(view, R.id.reward_select_card_hint_text, "field 'reward_select_card_hint_text'");
    view = finder.findRequiredView(source, R.id.reward_select_my_price, "field 'reward_select_my_price'");
    target.reward_select_my_price = finder.castView(view, R.id.reward_select_my_price, "field 'reward_select_my_price'");
    view = finder.findRequiredView(source, R.id.reward_select_my_avatar, "field 'reward_select_my_avatar'");
    target.reward_select_my_avatar = finder.castView(view, R.id.reward_select_my_avatar, "field 'reward_select_my_avatar'");
    view = finder.findRequiredView(source, R.id.reward_select_my_nickname, "field 'reward_select_my_nickname'");
    target.reward_select_my_nickname = finder.castView(view, R.id.reward_select_my_nickname, "field 'reward_select_my_nickname'");
    view = finder.findRequiredView(source, R.id.reward_select_my_manifesto, "field 'reward_select_my_manifesto'");
    target.reward_select_my_manifesto = finder.castView(view, R.id.reward_select_my_manifesto, "field 'reward_select_my_manifesto'");
    view = finder.findRequiredView(source, R.id.reward_select_card_avatar, "field 'reward_select_card_avatar'");
    target.reward_select_card_avatar = finder.castView(view, R.id.reward_select_card_avatar, "field 'reward_select_card_avatar'");
    view = finder.findRequiredView(source, R.id.reward_select_card_nickname, "field 'reward_select_card_nickname'");
    target.reward_select_card_nickname = finder.castView(view, R.id.reward_select_card_nickname, "field 'reward_select_card_nickname'");
    view = finder.findRequiredView(source, R.id.reward_select_card_age, "field 'reward_select_card_age'");
    target.reward_select_card_age = finder.castView(view, R.id.reward_select_card_age, "field 'reward_select_card_age'");
    view = finder.findRequiredView(source, R.id.reward_select_card_sex, "field 'reward_select_card_sex'");
    target.reward_select_card_sex = finder.castView(view, R.id.reward_select_card_sex, "field 'reward_select_card_sex'");
    view = finder.findRequiredView(source, R.id.reward_select_time_clock, "field 'reward_select_time_clock'");
    target.reward_select_time_clock = finder.castView(view, R.id.reward_select_time_clock, "field 'reward_select_time_clock'");
    // The description names both the field and the method because this one view is both stored and
    // clicked; the text only appears in the failure message.
    view = finder.findRequiredView(source, R.id.reward_select_card_header, "field 'reward_select_card_header' and method 'reward_select_card_header'");
    target.reward_select_card_header = finder.castView(view, R.id.reward_select_card_header, "field 'reward_select_card_header'");
    // DebouncingOnClickListener drops a click that arrives while an earlier click is still
    // pending, so a fast double tap does not open two viewers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.reward_select_card_header();
      }
    });
    view = finder.findRequiredView(source, R.id.video_play, "field 'video_play'");
    target.video_play = finder.castView(view, R.id.video_play, "field 'video_play'");
    // Views bound only for a click method are never stored in the target, which is why unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.reward_select_back, "method 'reward_select_back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.reward_select_back();
      }
    });
    // The reply to the rejection request this click sends, directly or through a dialog, returns
    // to the activity's handler.
    view = finder.findRequiredView(source, R.id.reward_select_card_no_pass, "method 'reward_select_card_no_pass'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.reward_select_card_no_pass();
      }
    });
    view = finder.findRequiredView(source, R.id.reward_select_card_pass, "method 'reward_select_card_pass'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.reward_select_card_pass();
      }
    });
    view = finder.findRequiredView(source, R.id.reward_select_card_more, "method 'reward_select_card_more'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.reward_select_card_more();
      }
    });
    view = finder.findRequiredView(source, R.id.reward_select_share, "method 'reward_select_share'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.reward_select_share();
      }
    });
  }

  /**
   * Only the field references become null; the click listeners attached in bind remain on their
   * views and still reference the target.
   */
  @Override public void unbind(T target) {
    target.reward_select_card_layout = null;
    target.reward_select_card = null;
    target.reward_select_card_hint_text = null;
    target.reward_select_my_price = null;
    target.reward_select_my_avatar = null;
    target.reward_select_my_nickname = null;
    target.reward_select_my_manifesto = null;
    target.reward_select_card_avatar = null;
    target.reward_select_card_nickname = null;
    target.reward_select_card_age = null;
    target.reward_select_card_sex = null;
    target.reward_select_time_clock = null;
    target.reward_select_card_header = null;
    target.video_play = null;
  }
}
