/*
 * Exposes the views of the activity_main layout as typed, non-null fields so callers avoid
 * separate ID lookups. The inflate overloads build the layout and pass its root to bind, which
 * finds each required child by ID in a fixed order. bind either returns a fully filled binding or
 * throws, naming the first view it could not find. All fields are final and set once, so a binding
 * keeps the same view references for as long as it lives.
 */
package id.web.dkm.tvapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import id.web.dkm.tvapp.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView bootWaitClock;

  @NonNull
  public final TextView bootWaitMessage;

  @NonNull
  public final LinearLayout bootWaitPanel;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final LinearLayout errorPanel;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final WebView webView;

  @NonNull
  public final FrameLayout webViewHost;

  /**
   * Private so instances come only from bind, after every view has been checked for null.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull TextView bootWaitClock,
      @NonNull TextView bootWaitMessage, @NonNull LinearLayout bootWaitPanel,
      @NonNull TextView errorMessage, @NonNull LinearLayout errorPanel,
      @NonNull ProgressBar loadingBar, @NonNull Button retryButton, @NonNull WebView webView,
      @NonNull FrameLayout webViewHost) {
    this.rootView = rootView;
    this.bootWaitClock = bootWaitClock;
    this.bootWaitMessage = bootWaitMessage;
    this.bootWaitPanel = bootWaitPanel;
    this.errorMessage = errorMessage;
    this.errorPanel = errorPanel;
    this.loadingBar = loadingBar;
    this.retryButton = retryButton;
    this.webView = webView;
    this.webViewHost = webViewHost;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the root gets no layout params from a parent container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false so the returned View is the layout root and not the
    // parent; the parent is still passed so the root receives its layout params. If attachToParent
    // is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported.
    int id;
    // Any break skips the constructor and falls through to the throw, with id still holding the
    // failing lookup; for example, if bootWaitClock is found but bootWaitMessage is not, the error
    // names bootWaitMessage.
    missingId: {
      id = R.id.bootWaitClock;
      TextView bootWaitClock = ViewBindings.findChildViewById(rootView, id);
      if (bootWaitClock == null) {
        break missingId;
      }

      id = R.id.bootWaitMessage;
      TextView bootWaitMessage = ViewBindings.findChildViewById(rootView, id);
      if (bootWaitMessage == null) {
        break missingId;
      }

      id = R.id.bootWaitPanel;
      LinearLayout bootWaitPanel = ViewBindings.findChildViewById(rootView, id);
      if (bootWaitPanel == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.errorPanel;
      LinearLayout errorPanel = ViewBindings.findChildViewById(rootView, id);
      if (errorPanel == null) {
        break missingId;
      }

      id = R.id.loadingBar;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.retryButton;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.webViewHost;
      FrameLayout webViewHost = ViewBindings.findChildViewById(rootView, id);
      if (webViewHost == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new ActivityMainBinding((FrameLayout) rootView, bootWaitClock, bootWaitMessage,
          bootWaitPanel, errorMessage, errorPanel, loadingBar, retryButton, webView, webViewHost);
    }
    // The resource name is in package:type/name form, so the message says exactly which view ID is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
