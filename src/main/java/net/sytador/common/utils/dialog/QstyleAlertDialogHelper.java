package net.sytador.common.utils.dialog;

import android.app.AlertDialog;

public class QstyleAlertDialogHelper {

    /**
     * The app's theme draws the positive button on the left and the negative one on the right, so
     * the left button is the positive one and the right button the negative one.
     */
    public static void showQstyleDialog(QstyleDialogConfiguration config) {
        AlertDialog.Builder builder = new AlertDialog.Builder(config.con);
        if (config.title != 0) {
            builder.setTitle(config.title);
        }
        builder.setMessage(config.message);
        builder.setPositiveButton(config.leftButtonTitle, config.leftButtonListener);
        builder.setNegativeButton(config.rightButtonTitle, config.rightButtonListener);
        builder.setCancelable(config.cancelable);
        builder.show();
    }
}
