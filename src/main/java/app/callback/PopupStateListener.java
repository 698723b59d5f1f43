package app.callback;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Hooks for a popup's lifecycle (creation, before and after showing and dismissing) and for back
 * presses, whose boolean goes back to the caller, plus scroll progress and page selection.
 */
public interface PopupStateListener {
  void onCreate(BasePopupView popupView);

  void onShow(BasePopupView popupView);

  void onDismiss(BasePopupView popupView);

  void onPreShow(BasePopupView popupView);

  void onPreDismiss(BasePopupView popupView);

  boolean onBackPressed(BasePopupView popupView);

  void onScroll(BasePopupView popupView, int verticalOffset, float percent, boolean isScrollerUp);

  void onPageSelected(BasePopupView popupView, int position);
}
