package treasuremap.treasuremap.user;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;


import treasuremap.treasuremap.AppTestCase;
import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.main.MainActivity;
import treasuremap.treasuremap.map.Backend;

import static org.robolectric.Shadows.shadowOf;

/** Opens the user tab as a signed-in user does: phone login, the main screen, the "me" tab. */
public abstract class UserTabCase extends AppTestCase {

    /** Opens the main screen and its user tab as the signed-in user, and waits for the profile refresh. */
    public static MainActivity openUserTab() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        final Object before = Constants.userInfo;
        click(main.findViewById(R.id.main_bottom_user));
        waitFor("the profile refresh", () -> Constants.userInfo != before);
        return main;
    }

    /** Sets a payment password on the server as the payment password screens do. */
    static void setPaymentPassword(String password) throws Exception {
        updateOnServer("user[payment_password]", password, "user[payment_password_confirmation]", password);
    }

    /** Sends users/{id}.json form fields (name, value, ...) for the signed-in user, as another device of the user would. */
    static void updateOnServer(String... pairs) throws Exception {
        Backend.call("PUT", "users/" + Constants.userInfo.getId() + ".json", Constants.userInfo.getAccess_token(), pairs);
    }

    /** Taps the item with this text in the list dialog on top. */
    static void chooseItem(String text) {
        ListView list = ((AlertDialog) latestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Types into the text dialog on top (if text is not null) and taps its OK button. */
    static void confirmDialog(String text) {
        AlertDialog dialog = (AlertDialog) latestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(text);
        }
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
