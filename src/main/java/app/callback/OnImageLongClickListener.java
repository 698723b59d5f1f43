package app.callback;

import com.lxj.xpopup.core.ImageViewerPopupView;

/**
 * Callback for a long click on an image in the image viewer popup.
 */
public interface OnImageLongClickListener {
  void onLongClick(ImageViewerPopupView popupView, final int position);
}
