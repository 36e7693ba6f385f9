/*
 * Maps trade keys to TradeInfo in one static map, so every TradeManager instance, including those
 * LePayManager creates per trade, shares the same entries.
 */
package com.letv.lepaysdk;

import com.letv.lepaysdk.model.TradeInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单管理类
 *
 */
public class TradeManager {
	private static TradeManager instance;
	private static Map<String ,TradeInfo> mTradeMap = new HashMap<String ,TradeInfo>();
	
	public static TradeManager getInstance(){
		if(instance == null){
			instance = new TradeManager();
		}
		return instance;
	}
	
	/**
	 * 保存订单信息 
	 * @param trade 订单，即key值 
	 * @param baseInfo
	 */
	public void putTradeInfo(String trade,TradeInfo baseInfo){
		// A repeated key replaces the earlier TradeInfo.
		mTradeMap.put(trade, baseInfo);
	}
	
	/**
	 * 获得对应的订单
	 * @param trade 订单，即key值
	 * @return
	 */
	public TradeInfo getTradeInfo(String trade){
		return mTradeMap.get(trade);
	}
	
	/**
	 * 移除对应的订单
	 * @param trade 订单，即key值
	 */
	public void removeTradeInfo(String trade){
		mTradeMap.remove(trade);
	}
	
	public void destory(){
		// Clears all trades for every instance, not just this one.
		mTradeMap.clear();
	}
	
}
