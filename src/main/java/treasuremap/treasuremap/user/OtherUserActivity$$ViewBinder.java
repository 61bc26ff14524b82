/*
 * Wires the profile views and back button of an OtherUserActivity to its inflated layout. bind
 * looks up each id in source through the finder, casts the view into the matching field on target,
 * and puts a click listener on the back view that calls other_user_back. unbind nulls the same
 * nine fields so the target stops holding the views. bind has to run after the layout is set,
 * since every lookup is required.
 */
package treasuremap.treasuremap.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apmem.tools.layouts.FlowLayout;

import treasuremap.treasuremap.R;

public class OtherUserActivity$$ViewBinder<T extends OtherUserActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView fails with an exception naming the field in its description string if
   * the id is absent from source, so a layout missing any of these views stops binding at that
   * view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.other_user_info_avatar, "field 'other_user_info_avatar'");
    // castView casts to the field's declared type, here CircleImageView; the other lookups cast to
    // TextView, ImageView or FlowLayout the same way.
    target.other_user_info_avatar = finder.castView(view, R.id.other_user_info_avatar, "field 'other_user_info_avatar'");
    view = finder.findRequiredView(source, R.id.other_user_info_nickname, "field 'other_user_info_nickname'");
    target.other_user_info_nickname = finder.castView(view, R.id.other_user_info_nickname, "field 'other_user_info_nickname'");
    view = finder.findRequiredView(source, R.id.other_user_info_sex, "field 'other_user_info_sex'");
    target.other_user_info_sex = finder.castView(view, R.id.other_user_info_sex, "field 'other_user_info_sex'");
    view = finder.findRequiredView(source, R.id.other_user_info_age, "field 'other_user_info_age'");
    target.other_user_info_age = finder.castView(view, R.id.other_user_info_age, "field 'other_user_info_age'");
    view = finder.findRequiredView(source, R.id.other_user_info_constellation, "field 'other_user_info_constellation'");
    target.other_user_info_constellation = finder.castView(view, R.id.other_user_info_constellation, "field 'other_user_info_constellation'");
    view = finder.findRequiredView(source, R.id.other_user_info_signature, "field 'other_user_info_signature'");
    target.other_user_info_signature = finder.castView(view, R.id.other_user_info_signature, "field 'other_user_info_signature'");
    view = finder.findRequiredView(source, R.id.other_user_info_tags_layout, "field 'other_user_info_tags_layout'");
    target.other_user_info_tags_layout = finder.castView(view, R.id.other_user_info_tags_layout, "field 'other_user_info_tags_layout'");
    view = finder.findRequiredView(source, R.id.other_user_info_jobs, "field 'other_user_info_jobs'");
    target.other_user_info_jobs = finder.castView(view, R.id.other_user_info_jobs, "field 'other_user_info_jobs'");
    view = finder.findRequiredView(source, R.id.other_user_info_income, "field 'other_user_info_income'");
    target.other_user_info_income = finder.castView(view, R.id.other_user_info_income, "field 'other_user_info_income'");
    // The back view is only looked up for its listener and never stored in a field, which is why
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.other_user_back, "method 'other_user_back'");
    // DebouncingOnClickListener drops a repeat click that lands right after the previous one, so a
    // double tap calls other_user_back, and so finish, once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.other_user_back();
      }
    });
  }

  /**
   * Clears only the stored view fields and leaves the back listener on its view.
   */
  @Override public void unbind(T target) {
    target.other_user_info_avatar = null;
    target.other_user_info_nickname = null;
    target.other_user_info_sex = null;
    target.other_user_info_age = null;
    target.other_user_info_constellation = null;
    target.other_user_info_signature = null;
    target.other_user_info_tags_layout = null;
    target.other_user_info_jobs = null;
    target.other_user_info_income = null;
  }
}
