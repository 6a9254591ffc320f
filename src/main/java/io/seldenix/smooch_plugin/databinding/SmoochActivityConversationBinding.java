/*
 * Wraps the views of the conversation screen layout in typed fields, so callers reach each one
 * without repeated lookups. Both inflate overloads build the view tree from the layout resource
 * and hand its root to bind. bind finds each required child by ID and either builds the binding or
 * throws, naming the first ID it could not find. The root view also fills the drawerLayout field,
 * so getRoot and drawerLayout return the same RelativeLayout.
 */
package io.seldenix.smooch_plugin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.seldenix.smooch_plugin.R;

public final class SmoochActivityConversationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final RelativeLayout drawerLayout;

  @NonNull
  public final RelativeLayout help;

  @NonNull
  public final LinearLayout layoutHelp;

  @NonNull
  public final ProgressBar progressHelp;

  @NonNull
  public final FrameLayout smoochActivityFragmentContainer;

  @NonNull
  public final TextView textHelp;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind, and only after every required child has been found.
   */
  private SmoochActivityConversationBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView back, @NonNull RelativeLayout drawerLayout, @NonNull RelativeLayout help,
      @NonNull LinearLayout layoutHelp, @NonNull ProgressBar progressHelp,
      @NonNull FrameLayout smoochActivityFragmentContainer, @NonNull TextView textHelp,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.back = back;
    this.drawerLayout = drawerLayout;
    this.help = help;
    this.layoutHelp = layoutHelp;
    this.progressHelp = progressHelp;
    this.smoochActivityFragmentContainer = smoochActivityFragmentContainer;
    this.textHelp = textHelp;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmoochActivityConversationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the returned root belongs to no container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmoochActivityConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the root by hand afterwards, so bind receives the layout
    // root rather than the parent. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.smooch_activity_conversation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmoochActivityConversationBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the ID it
    // searched for, which lets the code after the block report exactly which view was absent.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      // The root itself serves as the drawer layout, so no lookup is needed; this cast fails with
      // ClassCastException if the root is not a RelativeLayout.
      RelativeLayout drawerLayout = (RelativeLayout) rootView;

      id = R.id.help;
      RelativeLayout help = ViewBindings.findChildViewById(rootView, id);
      if (help == null) {
        break missingId;
      }

      id = R.id.layout_help;
      LinearLayout layoutHelp = ViewBindings.findChildViewById(rootView, id);
      if (layoutHelp == null) {
        break missingId;
      }

      id = R.id.progress_help;
      ProgressBar progressHelp = ViewBindings.findChildViewById(rootView, id);
      if (progressHelp == null) {
        break missingId;
      }

      id = R.id.smooch_activity_fragment_container;
      FrameLayout smoochActivityFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (smoochActivityFragmentContainer == null) {
        break missingId;
      }

      id = R.id.text_help;
      TextView textHelp = ViewBindings.findChildViewById(rootView, id);
      if (textHelp == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new SmoochActivityConversationBinding((RelativeLayout) rootView, back, drawerLayout,
          help, layoutHelp, progressHelp, smoochActivityFragmentContainer, textHelp, toolbar);
    }
    // Turns the numeric ID into its resource name, so the exception message shows a readable
    // identifier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
