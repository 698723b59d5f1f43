/*
 * Receives network availability changes from NetworkManager.
 */
package com.cyrenex.android.common.util.network;

public interface NetworkChangedCallback {  
    void onNetworkChanged(boolean isAvailable);                        
}
