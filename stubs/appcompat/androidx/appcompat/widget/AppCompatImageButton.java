// Stand-in for androidx.appcompat's AppCompatImageButton (androidx.appcompat is not served here):
// a plain ImageButton with the constructor MgImageButton calls.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class AppCompatImageButton extends ImageButton {

    public AppCompatImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
