package app.speech.notes.callback;

/**
 * Hears the answer to a ConfirmDialog.
 */
public interface DialogListener {
    /** The user confirmed: the screen closes. */
    void closeScreen();

    /** The user declined: the screen stays as it is. */
    void onIdle();
}
