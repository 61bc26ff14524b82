/*
 * Binds MyRewardsActivity's balance, two reward totals and transaction list to views by id. It
 * routes taps on the back and withdraw buttons to the activity's methods through debounced
 * listeners. unbind clears only the four field references and leaves the listeners attached.
 */
package treasuremap.treasuremap.user;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import treasuremap.treasuremap.R;

public class MyRewardsActivity$$ViewBinder<T extends MyRewardsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The list's field name differs from its view id. The quoted text names the field, so a
    // missing view is reported against itemListView.
    view = finder.findRequiredView(source, R.id.money_item_listview, "field 'itemListView'");
    target.itemListView = finder.castView(view, R.id.money_item_listview, "field 'itemListView'");
    view = finder.findRequiredView(source, R.id.my_balance, "field 'myBalance'");
    target.myBalance = finder.castView(view, R.id.my_balance, "field 'myBalance'");
    view = finder.findRequiredView(source, R.id.my_shoudao_price, "field 'myShoudaoPrice'");
    target.myShoudaoPrice = finder.castView(view, R.id.my_shoudao_price, "field 'myShoudaoPrice'");
    view = finder.findRequiredView(source, R.id.my_fachu_price, "field 'myFachuPrice'");
    target.myFachuPrice = finder.castView(view, R.id.my_fachu_price, "field 'myFachuPrice'");
    // Click-only bindings keep no field, but findRequiredView still requires each view to exist in
    // the layout.
    view = finder.findRequiredView(source, R.id.my_rewards_back, "method 'my_rewards_back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.my_rewards_back();
      }
    });
    view = finder.findRequiredView(source, R.id.my_rewards_get_money, "method 'my_rewards_get_money'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.my_rewards_get_money();
      }
    });
  }

  @Override public void unbind(T target) {
    target.itemListView = null;
    target.myBalance = null;
    target.myShoudaoPrice = null;
    target.myFachuPrice = null;
  }
}
