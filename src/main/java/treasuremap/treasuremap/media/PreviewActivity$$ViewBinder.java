/*
 * Connects PreviewActivity's annotated fields and click methods to views in its layout, and clears
 * those fields again. bind looks up each view by id through ButterKnife's Finder, casts it to the
 * field's type and stores it on the target. For the shot, cancel and submit buttons it installs
 * click listeners that call the matching activity method instead of storing a field. bind must run
 * before the activity reads any of these fields.
 */
package treasuremap.treasuremap.media;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import treasuremap.treasuremap.R;

public class PreviewActivity$$ViewBinder<T extends PreviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when source has no view with this id, and the quoted description
    // names the member in that failure.
    view = finder.findRequiredView(source, R.id.preview_content_layout, "field 'preview_content_layout'");
    target.preview_content_layout = finder.castView(view, R.id.preview_content_layout, "field 'preview_content_layout'");
    view = finder.findRequiredView(source, R.id.preview_reward_layout, "field 'preview_reward_layout'");
    target.preview_reward_layout = finder.castView(view, R.id.preview_reward_layout, "field 'preview_reward_layout'");
    view = finder.findRequiredView(source, R.id.preview_surface_parent, "field 'preview_surface_parent'");
    target.preview_surface_parent = finder.castView(view, R.id.preview_surface_parent, "field 'preview_surface_parent'");
    view = finder.findRequiredView(source, R.id.preview_header_parent, "field 'preview_header_parent'");
    target.preview_header_parent = finder.castView(view, R.id.preview_header_parent, "field 'preview_header_parent'");
    view = finder.findRequiredView(source, R.id.preview_reward_description, "field 'preview_reward_description'");
    target.preview_reward_description = finder.castView(view, R.id.preview_reward_description, "field 'preview_reward_description'");
    view = finder.findRequiredView(source, R.id.preview_reward_price, "field 'preview_reward_price'");
    target.preview_reward_price = finder.castView(view, R.id.preview_reward_price, "field 'preview_reward_price'");
    view = finder.findRequiredView(source, R.id.preview_reward_avatar, "field 'preview_reward_avatar'");
    target.preview_reward_avatar = finder.castView(view, R.id.preview_reward_avatar, "field 'preview_reward_avatar'");
    view = finder.findRequiredView(source, R.id.preview_clock, "field 'preview_clock'");
    target.preview_clock = finder.castView(view, R.id.preview_clock, "field 'preview_clock'");
    view = finder.findRequiredView(source, R.id.preview_shot, "method 'preview_shot'");
    // DebouncingOnClickListener drops a click that arrives before the previous accepted click has
    // been handed off, so a quick double tap calls preview_shot once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.preview_shot();
      }
    });
    view = finder.findRequiredView(source, R.id.preview_cancel, "method 'preview_cancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.preview_cancel();
      }
    });
    view = finder.findRequiredView(source, R.id.preview_submit, "method 'preview_submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.preview_submit();
      }
    });
  }

  /**
   * Only the eight view fields are cleared. The three click listeners stay on their views, and
   * views the activity builds in code, such as preview_surface_play, are not touched.
   */
  @Override public void unbind(T target) {
    target.preview_content_layout = null;
    target.preview_reward_layout = null;
    target.preview_surface_parent = null;
    target.preview_header_parent = null;
    target.preview_reward_description = null;
    target.preview_reward_price = null;
    target.preview_reward_avatar = null;
    target.preview_clock = null;
  }
}
