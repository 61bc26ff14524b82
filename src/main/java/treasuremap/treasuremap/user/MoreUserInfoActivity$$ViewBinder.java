/*
 * Wires the views of the extended user-info screen into a MoreUserInfoActivity and sends their
 * clicks to its handler methods. bind looks up each view by id in source and stores it in the
 * matching target field where there is one. Where the activity has a click method for a view, bind
 * attaches a DebouncingOnClickListener that calls the target method of the same name. unbind
 * clears the stored fields so the activity drops its view references. bind must run after the
 * activity's layout is set, because each lookup is required.
 */
package treasuremap.treasuremap.user;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apmem.tools.layouts.FlowLayout;

import treasuremap.treasuremap.R;

public class MoreUserInfoActivity$$ViewBinder<T extends MoreUserInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, so a layout without one of these ids fails here
   * with the description string naming the field or method, instead of leaving a null field for
   * later code to hit.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This view is both kept in a field and given a click handler, so one lookup serves both.
    // castView checks it against the field's declared type, here the TextView save button.
    view = finder.findRequiredView(source, R.id.more_edit_user_save, "field 'more_edit_user_save' and method 'more_edit_user_save'");
    target.more_edit_user_save = finder.castView(view, R.id.more_edit_user_save, "field 'more_edit_user_save'");
    // The debouncing listener ignores clicks that arrive before it re-enables itself on the main
    // thread, so a quick double tap on save calls more_edit_user_save only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.more_edit_user_save();
      }
    });
    // Views with no click method are only looked up and stored; the activity fills them and
    // toggles their visibility itself.
    view = finder.findRequiredView(source, R.id.more_edit_user_show_content, "field 'more_edit_user_show_content'");
    target.more_edit_user_show_content = finder.castView(view, R.id.more_edit_user_show_content, "field 'more_edit_user_show_content'");
    view = finder.findRequiredView(source, R.id.more_edit_user_edit_mode, "field 'more_edit_user_edit_mode' and method 'more_edit_user_edit_mode'");
    target.more_edit_user_edit_mode = finder.castView(view, R.id.more_edit_user_edit_mode, "field 'more_edit_user_edit_mode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.more_edit_user_edit_mode();
      }
    });
    view = finder.findRequiredView(source, R.id.more_edit_user_edit_content, "field 'more_edit_user_edit_content'");
    target.more_edit_user_edit_content = finder.castView(view, R.id.more_edit_user_edit_content, "field 'more_edit_user_edit_content'");
    // The avatar is both a bound CircleImageView and a click target that opens the camera-or-album
    // choice.
    view = finder.findRequiredView(source, R.id.edit_more_user_avatar, "field 'edit_more_user_avatar' and method 'edit_more_user_avatar'");
    target.edit_more_user_avatar = finder.castView(view, R.id.edit_more_user_avatar, "field 'edit_more_user_avatar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.edit_more_user_avatar();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_more_user_nickname, "field 'edit_more_user_nickname'");
    target.edit_more_user_nickname = finder.castView(view, R.id.edit_more_user_nickname, "field 'edit_more_user_nickname'");
    view = finder.findRequiredView(source, R.id.edit_more_user_signature, "field 'edit_more_user_signature'");
    target.edit_more_user_signature = finder.castView(view, R.id.edit_more_user_signature, "field 'edit_more_user_signature'");
    view = finder.findRequiredView(source, R.id.edit_more_user_birthday, "field 'edit_more_user_birthday'");
    target.edit_more_user_birthday = finder.castView(view, R.id.edit_more_user_birthday, "field 'edit_more_user_birthday'");
    view = finder.findRequiredView(source, R.id.edit_more_user_tags_layout, "field 'edit_more_user_tags_layout'");
    target.edit_more_user_tags_layout = finder.castView(view, R.id.edit_more_user_tags_layout, "field 'edit_more_user_tags_layout'");
    view = finder.findRequiredView(source, R.id.edit_more_user_jobs, "field 'edit_more_user_jobs'");
    target.edit_more_user_jobs = finder.castView(view, R.id.edit_more_user_jobs, "field 'edit_more_user_jobs'");
    view = finder.findRequiredView(source, R.id.edit_more_user_income, "field 'edit_more_user_income'");
    target.edit_more_user_income = finder.castView(view, R.id.edit_more_user_income, "field 'edit_more_user_income'");
    view = finder.findRequiredView(source, R.id.edit_more_user_album_bg_img, "field 'edit_more_user_album_bg_img'");
    target.edit_more_user_album_bg_img = finder.castView(view, R.id.edit_more_user_album_bg_img, "field 'edit_more_user_album_bg_img'");
    // From here on the views get only click handlers and none is kept in a field, which is why
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.more_user_info_back, "method 'more_user_info_back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.more_user_info_back();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_more_user_album_bg, "method 'edit_more_user_album_bg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.edit_more_user_album_bg();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_more_user_birthday_layout, "method 'edit_more_user_birthday_layout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.edit_more_user_birthday_layout();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_more_user_income_layout, "method 'edit_more_user_income_layout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.edit_more_user_income_layout();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_more_user_add_tags, "method 'edit_more_user_add_tags'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.edit_more_user_add_tags();
      }
    });
  }

  /**
   * Sets to null the twelve fields that bind assigned. The click listeners attached in bind stay
   * on their views and still hold target.
   */
  @Override public void unbind(T target) {
    target.more_edit_user_save = null;
    target.more_edit_user_show_content = null;
    target.more_edit_user_edit_mode = null;
    target.more_edit_user_edit_content = null;
    target.edit_more_user_avatar = null;
    target.edit_more_user_nickname = null;
    target.edit_more_user_signature = null;
    target.edit_more_user_birthday = null;
    target.edit_more_user_tags_layout = null;
    target.edit_more_user_jobs = null;
    target.edit_more_user_income = null;
    target.edit_more_user_album_bg_img = null;
  }
}
