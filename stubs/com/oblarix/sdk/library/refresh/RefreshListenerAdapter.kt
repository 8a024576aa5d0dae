// Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter (not served by any registry): told
// when a pull down asks for a refresh and a pull up for more.
package com.oblarix.sdk.library.refresh

abstract class RefreshListenerAdapter {
    open fun onRefresh(refreshLayout: TwinklingRefreshLayout) {}

    open fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {}
}
