// Stand-in for the Baidu player SDK's GL2RenderJNIView (the native video renderer, not served here):
// a plain black view the player draws into.
package com.baidu.android.glview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class GL2RenderJNIView extends View {
    public GL2RenderJNIView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }
}
