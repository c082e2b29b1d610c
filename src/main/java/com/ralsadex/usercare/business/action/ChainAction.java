/*
 * Links actions into a parent-child chain where each node may do its own work and then hand
 * control to its child via runChild. Passing a parent to the constructor also registers this node
 * as that parent's child. A node runs its doAction only if it has no parent or the parent's
 * interrupt() returns false, so a parent can veto its child. doErrorAction travels down the same
 * chain.
 */
package com.ralsadex.usercare.business.action;

import android.content.Context;

import com.ralsadex.framework.log.NLog;

/**
 * 1.检测是否断开  interrupt（） 默认false
 * 2.action 处理
 * 3.执行下一个Action。runChild()。
 * <p/>
 * 通过 doErrorAction() 向下传递错误处理
 */

public abstract class ChainAction {

    protected Context context;

    private ChainAction parent;
    private ChainAction child;

    public ChainAction(Context context, ChainAction parent) {
        this.context = context;
        setParent(parent);
    }

    public void setParent(ChainAction parent) {
        this.parent = parent;
        // A parent keeps a single child, so a later action built with the same parent replaces the
        // earlier one as its child.
        if (parent != null)
            parent.setChild(this);
    }

    /**
     * 检测是否中断
     */
    protected boolean interrupt() {
        return false;
    }

    /**
     * 执行当前Action
     */
    public void run() {
        if ((parent == null)
                || (parent != null && !parent.interrupt())) {
            doAction();
        }
    }

    public void runChild() {
        if (getChild() != null)
            getChild().run();
    }

    protected final void setChild(ChainAction child) {
        this.child = child;
    }

    public final ChainAction getChild() {
        return child;
    }

    public final ChainAction getParent() {
        return parent;
    }

    protected final Context getContext() {
        return context;
    }

    public abstract void doAction();

    /**
     * 向下传递 另一种错误处理
     */
    public void doErrorAction() {
        if (getChild() != null)
            getChild().doErrorAction();
    }

    /**
     * Middle Man 调解员
     * 返回true时不再申请权限，默认false。
     */
    public boolean doMiddleManAction() {
        NLog.i("Permission action","MiddleMan action.");
        return false;
    }
}
