/*
 * One photo page. newInstance packs the path, title, caption and caption visibility into the
 * arguments, which outlive recreation, while the helper is held only in a field. onCreateView
 * builds the page from those arguments. showCaption updates both the arguments and any live view,
 * so a page built later starts in the latest state.
 */
package com.zaltetec.wallpaper.music.hd.wallpaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of a gallery: the photo from the assets, with its title and caption over it. A long
 * press on the photo opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {
  private static final String PHOTO_PATH = "photoPath";
  private static final String TITLE = "title";
  private static final String CAPTION = "caption";
  private static final String CAPTIONS_VISIBLE = "captionsVisible";

  /**
   * Not saved across recreation, so it may be null until onCreateView fetches the shared one.
   */
  private CaptionHelper captionHelper;
  /**
   * Null until onCreateView runs.
   */
  private View captionView;

  public static PhotoViewerFragment newInstance(String photoPath, String title, String caption, boolean captionsVisible, CaptionHelper captionHelper) {
    Bundle args = new Bundle();
    args.putString(PHOTO_PATH, photoPath);
    args.putString(TITLE, title);
    args.putString(CAPTION, caption);
    args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
    PhotoViewerFragment fragment = new PhotoViewerFragment();
    fragment.setArguments(args);
    fragment.captionHelper = captionHelper;
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle args = getArguments();
    View page = inflater.inflate(R.layout.photo_page, container, false);
    ImageView photo = (ImageView)page.findViewById(R.id.photo);
    Glide.get(getActivity()).loadAsset(args.getString(PHOTO_PATH), photo);
    // Registers with the activity, whose context menu handles the long press.
    getActivity().registerForContextMenu(photo);
    ((TextView)page.findViewById(R.id.photo_title)).setText(args.getString(TITLE));
    ((TextView)page.findViewById(R.id.photo_caption)).setText(args.getString(CAPTION));
    captionView = page.findViewById(R.id.caption_panel);
    if (captionHelper == null) {
      // A page that the framework restored after a restart was not handed the helper.
      captionHelper = CaptionHelper.getInstance(getActivity());
    }
    // Not animated: a new page appears directly in its stored state.
    captionHelper.showCaption(captionView, args.getBoolean(CAPTIONS_VISIBLE), false);
    return page;
  }

  /** Shows or hides the title and caption; a page whose view is not made yet keeps the choice. */
  public void showCaption(boolean visible, boolean animate) {
    // Written to the arguments first, so a page whose view is rebuilt, or made after a swipe,
    // shows this choice.
    getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
    if (captionView != null) {
      captionHelper.showCaption(captionView, visible, animate);
    }
  }
}
