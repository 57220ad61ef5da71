package net.sytador.common.utils.dialog;

import android.app.AlertDialog;

public class QstyleAlertDialogHelper {

    /**
     * The left button is the dialog's negative button and the right one its positive button, so
     * they keep their sides.
     */
    public static void showQstyleDialog(QstyleDialogConfiguration config) {
        AlertDialog.Builder builder = new AlertDialog.Builder(config.con);
        if (config.title != 0) {
            builder.setTitle(config.title);
        }
        builder.setMessage(config.message);
        builder.setNegativeButton(config.leftButtonTitle, config.leftButtonListener);
        builder.setPositiveButton(config.rightButtonTitle, config.rightButtonListener);
        builder.setCancelable(config.cancelable);
        builder.show();
    }
}
