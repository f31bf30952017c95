/*
 * Declares a pull-to-refresh list contract: toggle pull-down refresh and pull-up load-more, start
 * or stop them, set tip labels, and receive callbacks through OnRefreshListener.
 */
package com.um.player.phone.pulltorefresh;

public interface IPullToRefresh {


	public interface OnRefreshListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public void setPullRefreshEnable(boolean enable);

	public void setPullLoadEnable(boolean enable);

	public void stopRefresh();

	public void stopLoadMore();
	
	public void startRefreshing();
	
	
	public void setHeaderTipLabel(String refreshLabel,String refreshTimeKey);
	
	public void setFooterTipLabel(String refrshLabel,String refreshTimeKey);
	

}
