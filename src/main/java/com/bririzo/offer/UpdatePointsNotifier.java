package com.bririzo.offer;

/**
 * 积分更新成功与否 监听器接口<br>
 * Points updates successful listener interface <br>
 */

public interface UpdatePointsNotifier {
	/**
	 * 获取或消费当前积分 回调<br>
	 * @param action 触发事件<br>
	 * @param currentPoint 返回当前积分值<br>
	 */
	public void getUpdatePoints(int action,int currentPoint);
	/**
	 * 获取或消费当前积分 回调<br>
	 * @param action 触发事件<br>
	 * @param errorMessage 返回错误信息<br>
	 * @param errorCode 返回错误码 Return error code
	 */
	public void getUpdatePointsFailed(int action,String errorMessage,int errorCode);
	
}
