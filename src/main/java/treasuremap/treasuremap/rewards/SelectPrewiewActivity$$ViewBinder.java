/*
 * ButterKnife binder for SelectPrewiewActivity. It stores the video surface, its parent layout and
 * the play icon in the activity's fields, and unbind sets all three back to null. No click
 * listeners are bound here.
 */
package treasuremap.treasuremap.rewards;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import treasuremap.treasuremap.R;

public class SelectPrewiewActivity$$ViewBinder<T extends SelectPrewiewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup fails if its id is missing from the layout, so the activity must have set its
   * content view first.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.select_preview_surfaceview, "field 'select_preview_surfaceview'");
    target.select_preview_surfaceview = finder.castView(view, R.id.select_preview_surfaceview, "field 'select_preview_surfaceview'");
    view = finder.findRequiredView(source, R.id.select_surface_parent, "field 'select_surface_parent'");
    target.select_surface_parent = finder.castView(view, R.id.select_surface_parent, "field 'select_surface_parent'");
    view = finder.findRequiredView(source, R.id.video_play, "field 'video_play'");
    target.video_play = finder.castView(view, R.id.video_play, "field 'video_play'");
  }

  @Override public void unbind(T target) {
    target.select_preview_surfaceview = null;
    target.select_surface_parent = null;
    target.video_play = null;
  }
}
