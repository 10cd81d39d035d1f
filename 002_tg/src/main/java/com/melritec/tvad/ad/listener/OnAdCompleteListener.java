package com.melritec.tvad.ad.listener;

import java.io.Serializable;

/**
 * 广告加载完成监听
 */
public abstract class OnAdCompleteListener implements Serializable {
	/**
	 * 加载完成
	 */
	public abstract void onAdComplete();
}
