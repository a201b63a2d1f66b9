/*
 * Stand-in for the Android support library's AlertDialog and its Builder, with the parameter
 * lists that the project calls: the dialog is the framework's android.app.AlertDialog, with the
 * framework's OK and Cancel words on its buttons.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The library's AlertDialog is not the framework one.
 */
public class AlertDialog extends android.app.AlertDialog {

  protected AlertDialog(Context context) {
    super(context);
  }

  public static class Builder {
    private final Context context;
    private CharSequence message;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public Builder(Context context) {
      this.context = context;
    }

    /** Sets the message. */
    public Builder setMessage(CharSequence message) {
      this.message = message;
      return this;
    }

    /** Sets the listener of the positive (OK) button. */
    public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
      positiveListener = listener;
      return this;
    }

    /** Sets the listener of the negative (Cancel) button. */
    public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
      negativeListener = listener;
      return this;
    }

    /** Creates the dialog. */
    public AlertDialog create() {
      AlertDialog dialog = new AlertDialog(context);
      dialog.setMessage(message);
      // Both buttons always appear, listener or not; the library's Builder adds only the buttons
      // that were set.
      dialog.setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), positiveListener);
      dialog.setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), negativeListener);
      return dialog;
    }
  }
}
