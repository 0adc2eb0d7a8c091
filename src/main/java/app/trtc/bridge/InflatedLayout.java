/*
 * A FrameLayout that, when constructed, inflates the given layout resource and attaches the result
 * as its own children.
 */
package app.trtc.bridge;

import android.content.Context;
import android.widget.FrameLayout;

public class InflatedLayout extends FrameLayout {
    public InflatedLayout(Context context, int layoutId) {
        super(context);

        inflate(context, layoutId, this);
    }
}
