/*
 * Keeps one NetworkManager and one TradeManager per trade key in static maps, creating them on the
 * first initManager call for a key and reusing them later. initManager also stores that pair in
 * instance fields; the getters read the maps by key, and destroy drops both entries.
 */
package com.letv.lepaysdk;

import android.content.Context;

import com.letv.lepaysdk.network.NetworkManager;

import java.util.HashMap;
import java.util.Map;

public class LePayManager {
	
	private static LePayManager instance;
	private NetworkManager mNetworkManager;
	private  TradeManager mTradeManager;
	public static LePayManager getInstance(){
		if(null == instance){
			instance = new LePayManager();
		}
		return instance;
	}
	
	/**管理多笔订单*/
	private static final Map<String,NetworkManager> mNetworkManagers = new HashMap<String,NetworkManager>();
	private static final Map<String,TradeManager> mTradeManagers = new HashMap<String,TradeManager>();
	
	
	/**
	 * 初始化Network和Trade 管理类
	 * @param context
	 */
	public void initManager(Context context,final String trade){
		//管理管理类的订单trade为key来保存
		//管理NetworkManager
		if( mNetworkManagers.containsKey(trade) ){
			// A repeat call with the same trade reuses the stored manager and ignores the new
			// context.
			mNetworkManager = mNetworkManagers.get(trade);
		}else{
			mNetworkManager = new NetworkManager(context);
			mNetworkManagers.put(trade, mNetworkManager);
		}
		
		//管理TradeManager
		if( mTradeManagers.containsKey(trade) ){
			mTradeManager = mTradeManagers.get(trade);
		}else{
			mTradeManager = new TradeManager();
			mTradeManagers.put(trade, mTradeManager);
		}
	}
	
	
	public NetworkManager getmNetworkManager(String trade) {
		// Null for a trade never initialised or already destroyed.
		return mNetworkManagers.get(trade);
	}
	

	public TradeManager getmTradeManager(String trade) {
		return mTradeManagers.get(trade);
	}

	/**
	 * 销毁管理类中当前的订单中的Networkmanager以及TradeManager
	 */
	public void destroy(String trade){
		
		//清除管理的NetworkManager
		if( mNetworkManagers.containsKey(trade) ){
			// Only the map entries go; the instance fields may still point at the removed
			// managers.
			mNetworkManagers.remove(trade);
		}
		
		//清除管理的TradeManager
		if( mTradeManagers.containsKey(trade) ){
			mTradeManagers.remove(trade);
		}
	}
}
