package app.callback;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.lxj.xpopup.core.ImageViewerPopupView;

import java.io.File;

import image.ImageLoadCallback;

public interface ImageLoader {
  /**
   * imageData is untyped so any image source can be passed, and the outcome is reported through
   * imageLoadCallback.
   */
  void loadImage(Object imageData,
                 ImageLoadCallback imageLoadCallback);

    /**
     * create new photoView
     * @param position
     * @param imageData
     * @param popupView
     * @param imageLoadCallback
     * @param progressBar
     * @return the created view
     */
    View createPhotoView(int position,
                         Object imageData,
                         ImageViewerPopupView popupView,
                         ImageLoadCallback imageLoadCallback,
                         ProgressBar progressBar);

  /**
   * Resolves the given image data to a File, using the supplied context.
   */
  File getImageFile(Context context, Object uri);

}
