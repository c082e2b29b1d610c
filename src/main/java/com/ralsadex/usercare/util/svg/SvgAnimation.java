/*
 * Base for the animations, which are started, drawn each frame until isFinished, and reset to
 * replay; subclasses pass type as the group to every listener call.
 */
package com.ralsadex.usercare.util.svg;

import android.graphics.Canvas;

public abstract class SvgAnimation {

  /** 动画的类型 */
  protected int type = -1;

  /** 监听此动画的状态 */
 protected CheckListener listener = new CheckListener() {
    
    @Override
    public void onReset() {
      
    }
    
    // The default answers are never checked and always allowed to update, so subclasses can call
    // the listener without a null check.
    @Override
    public boolean isChecked(int group) {
      return false;
    }
    
    @Override
    public void onCheckDone(int group) {
      
    }
    
    @Override
    public boolean canUpdate(int group) {
      return true;
    }
  };

  public void setType(int type) {
    this.type = type;
  }

  public void setListener(CheckListener listener) {
    // Null is ignored, keeping the current listener.
    if(listener != null) {
      this.listener = listener;
    }
  }

  public abstract void start();

  public abstract void setScale(float scale);

  public abstract void setColor(int color);

  public abstract void draw(Canvas canvas);

  public abstract void reset();

  public abstract void setStrokeColor(int color);

  public abstract void setFillColor(int color);

  public abstract boolean isFinished();
}
