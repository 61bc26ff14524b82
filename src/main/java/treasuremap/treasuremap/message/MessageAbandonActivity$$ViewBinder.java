/*
 * Connects the abandoned-application screen's layout to its activity. bind looks up thirteen views
 * by id, casts each to the type of the matching field on the target and stores it there. It then
 * hooks the back button to the activity's abandoned_back method. unbind clears the same thirteen
 * fields, so the activity stops holding those views. bind must run after the layout is set,
 * because every lookup is required and fails when its id is absent.
 */
package treasuremap.treasuremap.message;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import treasuremap.treasuremap.R;

public class MessageAbandonActivity$$ViewBinder<T extends treasuremap.treasuremap.message.MessageAbandonActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is paired with a cast. findRequiredView fails with the quoted description when the
   * id is missing from source. castView converts to whatever type the target field declares, so
   * changing a field's type in the activity needs no edit here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.abandoned_title_nickname, "field 'abandoned_title_nickname'");
    target.abandoned_title_nickname = finder.castView(view, R.id.abandoned_title_nickname, "field 'abandoned_title_nickname'");
    view = finder.findRequiredView(source, R.id.abandoned_reward_time, "field 'abandoned_reward_time'");
    target.abandoned_reward_time = finder.castView(view, R.id.abandoned_reward_time, "field 'abandoned_reward_time'");
    view = finder.findRequiredView(source, R.id.abandoned_reward_avatar, "field 'abandoned_reward_avatar'");
    target.abandoned_reward_avatar = finder.castView(view, R.id.abandoned_reward_avatar, "field 'abandoned_reward_avatar'");
    view = finder.findRequiredView(source, R.id.abandoned_reward_nickname, "field 'abandoned_reward_nickname'");
    target.abandoned_reward_nickname = finder.castView(view, R.id.abandoned_reward_nickname, "field 'abandoned_reward_nickname'");
    view = finder.findRequiredView(source, R.id.abandoned_reward_price, "field 'abandoned_reward_price'");
    target.abandoned_reward_price = finder.castView(view, R.id.abandoned_reward_price, "field 'abandoned_reward_price'");
    view = finder.findRequiredView(source, R.id.abandoned_reward_manifesto, "field 'abandoned_reward_manifesto'");
    target.abandoned_reward_manifesto = finder.castView(view, R.id.abandoned_reward_manifesto, "field 'abandoned_reward_manifesto'");
    view = finder.findRequiredView(source, R.id.abandoned_apply_time, "field 'abandoned_apply_time'");
    target.abandoned_apply_time = finder.castView(view, R.id.abandoned_apply_time, "field 'abandoned_apply_time'");
    view = finder.findRequiredView(source, R.id.abandoned_my_avatar, "field 'abandoned_my_avatar'");
    target.abandoned_my_avatar = finder.castView(view, R.id.abandoned_my_avatar, "field 'abandoned_my_avatar'");
    view = finder.findRequiredView(source, R.id.abandoned_my_nickname, "field 'abandoned_my_nickname'");
    target.abandoned_my_nickname = finder.castView(view, R.id.abandoned_my_nickname, "field 'abandoned_my_nickname'");
    view = finder.findRequiredView(source, R.id.video_play, "field 'video_play'");
    target.video_play = finder.castView(view, R.id.video_play, "field 'video_play'");
    view = finder.findRequiredView(source, R.id.abandoned_hint_text, "field 'abandoned_hint_text'");
    target.abandoned_hint_text = finder.castView(view, R.id.abandoned_hint_text, "field 'abandoned_hint_text'");
    view = finder.findRequiredView(source, R.id.abandoned_apply_img, "field 'abandoned_apply_img'");
    target.abandoned_apply_img = finder.castView(view, R.id.abandoned_apply_img, "field 'abandoned_apply_img'");
    view = finder.findRequiredView(source, R.id.abandoned_bottom_text, "field 'abandoned_bottom_text'");
    target.abandoned_bottom_text = finder.castView(view, R.id.abandoned_bottom_text, "field 'abandoned_bottom_text'");
    // The back button has no field. Its view is fetched only to attach the listener, and the
    // description names the method so that a missing id is reported against it.
    view = finder.findRequiredView(source, R.id.abandoned_back, "method 'abandoned_back'");
    // The debouncing listener drops clicks that arrive in quick succession, so a rapid double tap
    // runs abandoned_back once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.abandoned_back();
      }
    });
  }

  /**
   * Clears exactly the fields that bind set. The back button's listener is left on its view, since
   * no field refers to it.
   */
  @Override public void unbind(T target) {
    target.abandoned_title_nickname = null;
    target.abandoned_reward_time = null;
    target.abandoned_reward_avatar = null;
    target.abandoned_reward_nickname = null;
    target.abandoned_reward_price = null;
    target.abandoned_reward_manifesto = null;
    target.abandoned_apply_time = null;
    target.abandoned_my_avatar = null;
    target.abandoned_my_nickname = null;
    target.video_play = null;
    target.abandoned_hint_text = null;
    target.abandoned_apply_img = null;
    target.abandoned_bottom_text = null;
  }
}
