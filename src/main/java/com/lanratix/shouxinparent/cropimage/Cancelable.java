/*
 * Defines a task that can be asked to cancel, waited on until it finishes, or read for its result.
 */
package com.lanratix.shouxinparent.cropimage;

import java.util.concurrent.ExecutionException;

public interface Cancelable<T> {
    public boolean requestCancel();

    public T get() throws InterruptedException, ExecutionException;

    public void await() throws InterruptedException;
}
