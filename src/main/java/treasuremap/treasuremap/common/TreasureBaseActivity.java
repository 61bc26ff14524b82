package treasuremap.treasuremap.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens. A FragmentActivity, so MainActivity can host the support fragments
 * that cast getActivity() back to it. mActivity is set before a subclass's onCreate goes on past
 * super.onCreate, and getContext() is there for the subclasses' handlers and listeners.
 */
public class TreasureBaseActivity extends FragmentActivity {

    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
    }

    public Context getContext() {
        return this;
    }
}
