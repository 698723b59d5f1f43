// Stand-in for SmartRefreshLayout v1: a view shown above the content while refreshing.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
