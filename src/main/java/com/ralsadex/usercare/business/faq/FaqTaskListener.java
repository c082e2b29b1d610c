/*
 * The base class for FAQ jobs, typed by result, parameters and flag. Subclasses implement the four
 * abstract steps that FaqManager calls. The hooks ending in 2 do nothing by default; the
 * subclasses' WorkTask callbacks invoke them.
 */
package com.ralsadex.usercare.business.faq;

public abstract class FaqTaskListener<Result, Params, Flag> {
    protected void onStart2(Flag flag) {
    }

    ;

    protected void onPrepare2(Flag flag) {
    }

    ;

    protected void onFinished2(Flag flag) {
    }

    ;

    protected void onSuccess2(Result result, Flag flag) {
    }

    ;

    protected void onFailure2(Flag flag) {
    }

    ;

    protected void onCancelled2(Flag flag) {
    }

    ;

    /**
     * These abstract methods are package-private, so implementations must live in this package.
     */
    abstract void processData(Result result, Params params, Flag flag) throws Exception;

    abstract void startSaving(Params params);

    abstract void startLoading(Params params);

    abstract void startFetching(Params params);
}
