package com.evrerix.android.zhandaotingche.utils;

/**
 * Speech playback contract; implementations report completion through the ICallBack passed to
 * setCallback.
 */
public abstract interface TTS {

	/**
	 * function name:init description:初始化
	 */
	public abstract void init();

	/**
	 * function name:destroy description:销毁
	 */
	public abstract void destroy();

	/**
	 * function name:playText description:播放
	 * 
	 * @param string
	 */
	public abstract void playText(String string);

	/**
	 * function name:stopSpeak description:停止播放
	 */
	public abstract void stopSpeak();

	/**
	 * function name:isPlaying description:是否正在播放
	 */
	public abstract boolean isPlaying();

	/**
	 * function name:setCallback description:播放回调
	 */
	public abstract void setCallback(ICallBack mCallback);

}
