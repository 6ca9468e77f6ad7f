/*
 * Finds ShareActivity's bound views in the layout, stores them in its fields, and wires the six
 * clickable ones to onViewClicked through debouncing listeners. The one-argument constructor
 * searches the activity window's decor view, while the two-argument form takes any root. unbind
 * clears those fields and listeners and may run once; a second call throws IllegalStateException.
 */
package com.aldalin.sdakf.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldalin.sdakf.R;

import pl.droidsonroids.gif.GifImageView;

public class ShareActivity_ViewBinding implements Unbinder {
  private ShareActivity target;

  /**
   * Kept so unbind can detach the click listeners from the same views.
   */
  private View imgBackView;
  private View imgDownloadView;
  private View imgWatsappView;
  private View imgInstaView;
  private View imgFbView;
  private View imgShareView;

  public ShareActivity_ViewBinding(ShareActivity target) {
    // Searches from the window's decor view, so setContentView must already have run, as onCreate
    // does before bind.
    this(target, target.getWindow().getDecorView());
  }

  public ShareActivity_ViewBinding(final ShareActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description when the id is missing from the layout;
    // castView then checks the view's class.
    view = Utils.findRequiredView(source, R.id.imgBack, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = Utils.castView(view, R.id.imgBack, "field 'imgBack'", ImageView.class);
    imgBackView = view;
    // DebouncingOnClickListener drops a click that follows another immediately, so a double tap
    // reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without a click handler are found and cast in one step.
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.imgMenu = Utils.findRequiredViewAsType(source, R.id.imgMenu, "field 'imgMenu'", ImageView.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.imgGif = Utils.findRequiredViewAsType(source, R.id.imgGif, "field 'imgGif'", GifImageView.class);
    view = Utils.findRequiredView(source, R.id.imgDownload, "field 'imgDownload' and method 'onViewClicked'");
    target.imgDownload = Utils.castView(view, R.id.imgDownload, "field 'imgDownload'", ImageView.class);
    imgDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgWatsapp, "field 'imgWatsapp' and method 'onViewClicked'");
    target.imgWatsapp = Utils.castView(view, R.id.imgWatsapp, "field 'imgWatsapp'", ImageView.class);
    imgWatsappView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgInsta, "field 'imgInsta' and method 'onViewClicked'");
    target.imgInsta = Utils.castView(view, R.id.imgInsta, "field 'imgInsta'", ImageView.class);
    imgInstaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgFb, "field 'imgFb' and method 'onViewClicked'");
    target.imgFb = Utils.castView(view, R.id.imgFb, "field 'imgFb'", ImageView.class);
    imgFbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgShare, "field 'imgShare' and method 'onViewClicked'");
    target.imgShare = Utils.castView(view, R.id.imgShare, "field 'imgShare'", ImageView.class);
    imgShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ShareActivity target = this.target;
    // After one unbind target is null, so a second call ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so this binding no longer holds the activity.
    this.target = null;

    target.imgBack = null;
    target.txtTitle = null;
    target.imgMenu = null;
    target.img = null;
    target.imgGif = null;
    target.imgDownload = null;
    target.imgWatsapp = null;
    target.imgInsta = null;
    target.imgFb = null;
    target.imgShare = null;

    // Removing the listeners lets go of the anonymous listeners, each of which captures the
    // activity.
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    imgDownloadView.setOnClickListener(null);
    imgDownloadView = null;
    imgWatsappView.setOnClickListener(null);
    imgWatsappView = null;
    imgInstaView.setOnClickListener(null);
    imgInstaView = null;
    imgFbView.setOnClickListener(null);
    imgFbView = null;
    imgShareView.setOnClickListener(null);
    imgShareView = null;
  }
}
