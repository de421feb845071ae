/*
 * Builds a dialog about leaving the screen whose OK button calls closeScreen and whose Cancel
 * button calls onIdle on the given listener.
 */
package app.support;

import android.app.AlertDialog;
import android.content.Context;

import app.speech.notes.callback.DialogListener;

/**
 * Asks whether to leave the screen; the answer goes to the DialogListener, if there is one.
 */
public class ConfirmDialog {
    private final AlertDialog dialog;

    /**
     * With show false the dialog is built but not shown; with a null listener both buttons only
     * dismiss it.
     */
    public ConfirmDialog(Context context, final DialogListener listener, boolean show) {
        dialog = new AlertDialog.Builder(context)
                .setMessage("Leave this screen?")
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (listener != null) {
                        listener.closeScreen();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> {
                    if (listener != null) {
                        listener.onIdle();
                    }
                })
                .create();
        if (show) {
            dialog.show();
        }
    }
}
