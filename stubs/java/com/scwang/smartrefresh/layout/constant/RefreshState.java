/* Stand-in for SmartRefreshLayout's RefreshState (the library is not served here). */
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, Refreshing, Loading
}
