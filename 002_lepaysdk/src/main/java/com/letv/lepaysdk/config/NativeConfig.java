/*
 * Holds compile-time developer settings, where ISLOG is a constant true flag.
 */
package com.letv.lepaysdk.config;

public class NativeConfig {

	/**
	 * 开发者环境配置
	 */
	
	public static final class DevelopConfig{
		public static final boolean ISLOG = true;
	}
}
