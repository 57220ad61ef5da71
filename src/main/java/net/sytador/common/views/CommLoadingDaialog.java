package net.sytador.common.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import net.sytador.common.R;

/**
 * Loading dialog with a spinner, shown while a background step runs. It cannot be cancelled.
 */
public class CommLoadingDaialog extends Dialog {

    public CommLoadingDaialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qstyle_view_common_loading);
        setCancelable(false);
    }
}
