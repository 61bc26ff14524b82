/*
 * Links TreasureChatActivity's annotated fields and click methods to the views inside a source:
 * bind finds each required view by id, casts it to the field's type and stores it on the target,
 * then sets debouncing click listeners that call chat_bottom_more and chat_back. unbind nulls the
 * seven fields that bind assigned.
 */
package treasuremap.treasuremap.message;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.message.view.MyListView;

/**
 * T is bounded by TreasureChatActivity so bind can write its package-private fields directly; each
 * description string names the field or method in the error ButterKnife raises when a required
 * view is absent or has the wrong type.
 */
public class TreasureChatActivity$$ViewBinder<T extends TreasureChatActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.chat_nickname, "field 'chat_nickname'");
    target.chat_nickname = (TextView) finder.castView(view, R.id.chat_nickname, "field 'chat_nickname'");
    view = (View) finder.findRequiredView(source, R.id.chat_content_listview, "field 'chat_content_listview'");
    target.chat_content_listview = (MyListView) finder.castView(view, R.id.chat_content_listview, "field 'chat_content_listview'");
    view = (View) finder.findRequiredView(source, R.id.chat_send_edit, "field 'chat_send_edit'");
    target.chat_send_edit = (EditText) finder.castView(view, R.id.chat_send_edit, "field 'chat_send_edit'");
    view = (View) finder.findRequiredView(source, R.id.chat_send, "field 'chat_send'");
    target.chat_send = (TextView) finder.castView(view, R.id.chat_send, "field 'chat_send'");
    view = (View) finder.findRequiredView(source, R.id.chat_picture, "field 'chat_picture'");
    target.chat_picture = (ImageView) finder.castView(view, R.id.chat_picture, "field 'chat_picture'");
    view = (View) finder.findRequiredView(source, R.id.chat_edit_content, "field 'chat_edit_content'");
    target.chat_edit_content = (RelativeLayout) finder.castView(view, R.id.chat_edit_content, "field 'chat_edit_content'");
    view = (View) finder.findRequiredView(source, R.id.chat_cant_content, "field 'chat_cant_content'");
    target.chat_cant_content = (TextView) finder.castView(view, R.id.chat_cant_content, "field 'chat_cant_content'");
    // The two click targets are looked up but not stored in fields, so unbind has nothing of
    // theirs to clear.
    view = (View) finder.findRequiredView(source, R.id.chat_bottom_more, "method 'chat_bottom_more'");
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, so a fast double tap calls chat_bottom_more only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.chat_bottom_more();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.chat_back, "method 'chat_back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.chat_back();
      }
    });
  }

  @Override public void unbind(T target) {
    target.chat_nickname = null;
    target.chat_content_listview = null;
    target.chat_send_edit = null;
    target.chat_send = null;
    target.chat_picture = null;
    target.chat_edit_content = null;
    target.chat_cant_content = null;
  }
}
