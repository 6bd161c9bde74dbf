/*
 * Single shared Function1 used as the success listener when the in-app review flow ends; it
 * ignores the Void result and returns Unit, so completion triggers nothing.
 */
package com.fenrotia.chempuz.activity;

import kotlin.Unit;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;

final class ReviewCompleteCallback extends Lambda implements Function1 {
    public static final ReviewCompleteCallback INSTANCE = new ReviewCompleteCallback();
    ReviewCompleteCallback() { super(1); }

    public final void onSuccess(Void result) {
    }

    @Override
    public Object invoke(Object result) {
        this.onSuccess((Void)result);
        return Unit.INSTANCE;
    }
}
