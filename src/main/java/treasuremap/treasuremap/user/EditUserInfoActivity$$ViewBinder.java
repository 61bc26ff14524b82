/*
 * Binds the edit-profile layout to an EditUserInfoActivity. bind looks up each view by id in
 * source, stores seven of them in the activity's package-private fields, and wires click listeners
 * that call the activity's handler methods. unbind later clears those fields. Every lookup is
 * required, so the layout must already be inflated when bind runs, which is why the activity calls
 * ButterKnife.bind(this) right after setContentView.
 */
package treasuremap.treasuremap.user;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import treasuremap.treasuremap.R;

/**
 * The type bound T lets this binder serve EditUserInfoActivity or any subclass, so fields and
 * handlers are reached directly without casts.
 */
public class EditUserInfoActivity$$ViewBinder<T extends treasuremap.treasuremap.user.EditUserInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with this description if the id is absent from the layout, so a
    // renamed or removed view fails at bind time instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.edit_user_info_back, "field 'edit_user_info_back' and method 'edit_user_info_back'");
    target.edit_user_info_back = finder.castView(view, R.id.edit_user_info_back, "field 'edit_user_info_back'");
    // DebouncingOnClickListener drops taps that arrive before the main thread has run again, so a
    // quick double tap does not open two dialogs or pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.edit_user_info_back();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_user_info_avatar, "field 'edit_user_info_avatar' and method 'edit_user_info_avatar'");
    target.edit_user_info_avatar = finder.castView(view, R.id.edit_user_info_avatar, "field 'edit_user_info_avatar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.edit_user_info_avatar();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_user_info_nickname, "field 'edit_user_info_nickname'");
    target.edit_user_info_nickname = finder.castView(view, R.id.edit_user_info_nickname, "field 'edit_user_info_nickname'");
    view = finder.findRequiredView(source, R.id.edit_user_info_nickname_hint, "field 'edit_user_info_nickname_hint'");
    target.edit_user_info_nickname_hint = finder.castView(view, R.id.edit_user_info_nickname_hint, "field 'edit_user_info_nickname_hint'");
    view = finder.findRequiredView(source, R.id.edit_user_info_birthday_text, "field 'edit_user_info_birthday_text'");
    target.edit_user_info_birthday_text = finder.castView(view, R.id.edit_user_info_birthday_text, "field 'edit_user_info_birthday_text'");
    view = finder.findRequiredView(source, R.id.edit_user_info_sex_female, "field 'edit_user_info_sex_female' and method 'edit_user_info_sex_female'");
    target.edit_user_info_sex_female = finder.castView(view, R.id.edit_user_info_sex_female, "field 'edit_user_info_sex_female'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.edit_user_info_sex_female();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_user_info_sex_male, "field 'edit_user_info_sex_male' and method 'edit_user_info_sex_male'");
    target.edit_user_info_sex_male = finder.castView(view, R.id.edit_user_info_sex_male, "field 'edit_user_info_sex_male'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.edit_user_info_sex_male();
      }
    });
    // The submit, birthday and more views get only a click listener, with no field in the
    // activity, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.edit_user_info_submit, "method 'edit_user_info_submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.edit_user_info_submit();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_user_info_birthday, "method 'edit_user_info_birthday'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.edit_user_info_birthday();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_user_info_more, "method 'edit_user_info_more'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.edit_user_info_more();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the seven stored fields are nulled; the click listeners set in bind stay on the views
    // and still hold target.
    target.edit_user_info_back = null;
    target.edit_user_info_avatar = null;
    target.edit_user_info_nickname = null;
    target.edit_user_info_nickname_hint = null;
    target.edit_user_info_birthday_text = null;
    target.edit_user_info_sex_female = null;
    target.edit_user_info_sex_male = null;
  }
}
