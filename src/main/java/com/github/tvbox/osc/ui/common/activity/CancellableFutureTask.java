/*
 * Wraps a Callable in a FutureTask whose cancel first runs a TaskCancel.Hook and then does the
 * usual FutureTask cancel.
 */
package com.github.tvbox.osc.ui.common.activity;

import androidx.base.TaskCancel;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public final class CancellableFutureTask extends FutureTask<Void> {
    public final TaskCancel.Hook canceller;

    public CancellableFutureTask(Callable<Void> task, TaskCancel.Hook canceller) {
        super(task);
        this.canceller = canceller;
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The hook runs on every cancel call, even when the task has already finished and
        // super.cancel returns false.
        canceller.cancel();
        return super.cancel(mayInterruptIfRunning);
    }
}
