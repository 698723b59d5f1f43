// Stand-in for XPopup: hears which choice of a list popup was picked.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
