// Stand-in for the Easemob chat SDK: listener for chat events of the logged-in user.
package com.easemob;

public interface EMEventListener {

    void onEvent(EMNotifierEvent event);
}
