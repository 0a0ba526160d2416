/*
 * An AlertDialog.Builder that keeps title, message, button texts and listeners in fields and
 * applies them only when buildDialog runs, storing the created dialog. Any field left null is
 * skipped, so the four-argument constructor yields a dialog without a negative button.
 */
package com.zalravo.blackbox.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

// 설명 : 메시지 표시용 다이얼로그를 생성하기 위한 클래스.

public class MessageDialogBuilder extends AlertDialog.Builder {
  private String title;
  private String message;
  private String positiveText;
  private String negativeText;
  private DialogInterface.OnClickListener positiveListener;
  private DialogInterface.OnClickListener negativeListener;
  private AlertDialog dialog;

  public MessageDialogBuilder(
    Context context, String title,
    String message, String positiveText
  ) {
    super(context);

    this.title = title;
    this.message = message;
    this.positiveText = positiveText;
  }

  public MessageDialogBuilder(Context context, String title,
                                       String message, String positiveText, String negativeText) {
    super(context);

    this.title = title;
    this.message = message;
    this.positiveText = positiveText;
    this.negativeText = negativeText;
  }

  /**
   * Listeners are read at this point, so setPositiveListener and setNegativeListener must be
   * called before buildDialog; later calls do not reach the created dialog.
   */
  public void buildDialog() {
    if (title != null) {
      setTitle(title);
    }
    if (message != null) {
      setMessage(message);
    }


    if (positiveText != null) {
      setPositiveButton(positiveText, positiveListener);

    }

    if (negativeText != null) {

      setNegativeButton(negativeText, negativeListener);

    }
    // create() only builds the dialog; it is stored, not shown, here.
    dialog = create();
  }

  public void setNegativeListener(DialogInterface.OnClickListener negativeListener){
    this.negativeListener = negativeListener;
  }

  public void setPositiveListener(DialogInterface.OnClickListener positiveListener){
    this.positiveListener = positiveListener;
  }
}
