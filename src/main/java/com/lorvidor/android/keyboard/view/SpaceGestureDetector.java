/*
 * Turns horizontal flings that start on the space key (code 32) into key codes for the
 * KeyboardActionListener. onDown finds the touched key, onFling sends -23 for a leftward slide or
 * -10 for a rightward one, and onSingleTapUp sends a space only while the last fling succeeded.
 * Both setters must be called first, or nothing is detected or sent.
 */
package com.lorvidor.android.keyboard.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.KeyDetector;
import com.android.inputmethod.keyboard.KeyboardActionListener;

public class SpaceGestureDetector implements GestureDetector.OnGestureListener {
	private KeyDetector keyDetector;
	private int x;
	private int y;
	private  Key key; // 用户按下的键
	private KeyboardActionListener listener;
	private boolean intercept; //是否成功实现slide
	private boolean isSpaceKey = false; // 用户是否滑动的是space键盘
	
	@Override
	public boolean onDown(MotionEvent e) {
		x = (int) e.getX();
		y = (int) e.getY();
		
		// This is null when no KeyDetector is set or no key is hit, and then the touch counts as
		// not on space.
		key = getKeyOn(x, y);
		if(key != null && key.getCode() == 32){
			isSpaceKey = true;
		}else {
			isSpaceKey = false;
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Only a qualifying fling sets intercept, and a failed one clears it, so a tap yields a
		// space only after a successful slide.
		if(intercept && listener != null && isSpaceKey){
			if (key != null) {
				listener.onCodeInput(32, key.getX(), key.getY() , false);	
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if(!isSpaceKey){
			return false;
		}
		 
		if(e1 == null || e2 == null){
			return false;
		}
		// A slide needs more than 60 px of horizontal travel; e.g. down at x=100 and up at x=30
		// gives 70 > 60, a leftward slide that sends -23.
		float x1 = e1.getX();
		float x2 = e2.getX();
		/* 判断是向左滑动还是向右滑动 */
		if (x1 - x2 > 60 && Math.abs(velocityX) > 0) {
			// 向左滑动
			if (listener != null && key != null) {
				intercept = true;
				listener.onCodeInput(-23, key.getX(), key.getY(), false);	
				return true;
			}
		} else if (x2 - x1 > 60 && Math.abs(velocityX) > 0) {
			// 向右滑动
			if (listener != null && key != null) {
				intercept = true;
				listener.onCodeInput(-10, key.getX(), key.getY(), false);	
				return true;
			}
		}
		// Reached when travel is 60 px or less, or when no listener or key is available.
		intercept = false;
		return false;
	}
	/**
	 * 设置KeyDetector用于获取当前点击的Key
	 */
	public void setKeyDetector(KeyDetector keyDetector) {
		this.keyDetector = keyDetector;
	};
	/*
	 * 获取当前点击的key
	 */
	public Key getKeyOn(int x, int y){
		if (keyDetector == null){
			return null;
		}
		return keyDetector.detectHitKey(x, y);
	}
	/**
	 * 设置Slide事件的监听接口
	 */
	public void setKeyboardActionListener(KeyboardActionListener listener){
		this.listener = listener;
	}
	

}
