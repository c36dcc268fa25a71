/*
 * Exposes the views of the activity_settings layout as typed, non-null fields. Inflation hands the
 * layout root to bind, which looks up the checkbox, the two buttons and the text input by ID. It
 * throws on the first one that is absent, so a returned binding always has every field set.
 */
package id.web.dkm.tvapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import id.web.dkm.tvapp.R;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CheckBox autoStartCheckbox;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final Button testButton;

  @NonNull
  public final EditText urlInput;

  /**
   * Private so only bind, after its null checks, can create an instance.
   */
  private ActivitySettingsBinding(@NonNull ScrollView rootView, @NonNull CheckBox autoStartCheckbox,
      @NonNull Button saveButton, @NonNull Button testButton, @NonNull EditText urlInput) {
    this.rootView = rootView;
    this.autoStartCheckbox = autoStartCheckbox;
    this.saveButton = saveButton;
    this.testButton = testButton;
    this.urlInput = urlInput;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attaching happens below so the returned root
    // is this layout's ScrollView and not the parent. With attachToParent true and a null parent,
    // addView throws.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported.
    int id;
    // A break leaves the block with id set to the view that was not found, and the message below
    // names it.
    missingId: {
      id = R.id.autoStartCheckbox;
      CheckBox autoStartCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (autoStartCheckbox == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.testButton;
      Button testButton = ViewBindings.findChildViewById(rootView, id);
      if (testButton == null) {
        break missingId;
      }

      id = R.id.urlInput;
      EditText urlInput = ViewBindings.findChildViewById(rootView, id);
      if (urlInput == null) {
        break missingId;
      }

      // The layout root must be a ScrollView, or this cast throws ClassCastException.
      return new ActivitySettingsBinding((ScrollView) rootView, autoStartCheckbox, saveButton,
          testButton, urlInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
