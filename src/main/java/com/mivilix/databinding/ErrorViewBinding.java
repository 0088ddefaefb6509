/*
 * Binds an error layout's message text, progress bar and retry button to typed fields. bind()
 * looks the three up in order and builds the binding only when every one is found.
 */
package com.mivilix.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivilix.R;

public final class ErrorViewBinding {
  private final LinearLayout rootView;

  public final TextView errorMsg;

  public final ProgressBar progressBar;

  public final Button retryButton;

  private ErrorViewBinding(LinearLayout rootView, TextView errorMsg,
      ProgressBar progressBar, Button retryButton) {
    this.rootView = rootView;
    this.errorMsg = errorMsg;
    this.progressBar = progressBar;
    this.retryButton = retryButton;
  }

  public static ErrorViewBinding bind(View rootView) {
    int id;
    // id is set before each lookup, so a break reports the missing view; for example, a missing
    // progress bar gives the resource name of R.id.progressBar.
    missingId: {
      id = R.id.errorMsg;
      TextView errorMsg = rootView.findViewById(id);
      if (errorMsg == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.retryButton;
      Button retryButton = rootView.findViewById(id);
      if (retryButton == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout or this cast fails.
      return new ErrorViewBinding((LinearLayout) rootView, errorMsg, progressBar, retryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
