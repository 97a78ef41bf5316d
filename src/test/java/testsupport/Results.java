package testsupport;

import com.mg.usercentersdk.listener.MGAntiAdditionListener;
import com.mg.usercentersdk.listener.MGBindingListener;
import com.mg.usercentersdk.listener.MGLoginListener;
import com.mg.usercentersdk.listener.MGLogoutListener;

import java.util.ArrayList;

/** An SDK result listener that keeps each answer in order: the data, or "failed " and the message. */
public class Results extends ArrayList<String>
        implements MGLoginListener, MGLogoutListener, MGBindingListener, MGAntiAdditionListener {
    @Override
    public void onSuccess(String data) {
        add(data);
    }

    @Override
    public void onFailed(String message) {
        add("failed " + message);
    }
}
