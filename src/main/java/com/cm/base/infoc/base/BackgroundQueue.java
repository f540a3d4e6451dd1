/*
 * A single-consumer work queue that starts its worker thread lazily on enqueue and lets it end
 * after idling. Items are offered under the queue's monitor; the worker sleeps 3 seconds on its
 * very first run, then polls items and passes each to the listener outside the lock. When the
 * queue stays empty for idleTimeout milliseconds the worker clears consumer and exits, so the next
 * enqueue starts a fresh thread. The listener comes from a Builder given to the constructor.
 */
package com.cm.base.infoc.base;

import com.cm.base.infoc.util.Logger;

import java.util.LinkedList;
import java.util.Queue;

public final class BackgroundQueue<E> {
    final Queue<E> queue;
    final Consumer<E> listener;
    /**
     * Milliseconds the worker waits on an empty queue before it ends itself.
     */
    int idleTimeout = 17000;
    /**
     * Guarded by the queue monitor; null means no worker is running and the next enqueue must
     * start one.
     */
    Thread consumer;
    boolean firstRun;

    BackgroundQueue(Builder<E> builder) {
        queue = new LinkedList<E>();
        firstRun = true;
        consumer = null;
        listener = builder.listener;
    }

    public final void enqueue(E item) {

        // Null items are dropped, so a polled item is never null and the listener never receives
        // null.
        if (item == null) {
            return;
        }

        synchronized(queue) {
            queue.offer(item);
            // Checking and creating the worker in the same synchronized block as the offer keeps
            // at most one worker alive at a time.
            if (consumer == null) {
                consumer = new Thread(){
                    @Override
                    public final void run() {

                        Logger.log("创建消费队列线程");

                        // 第一次启动的时候，延后3秒在消费
                        if (firstRun) {
                            firstRun = false;
                            try {
                                sleep(3000);
                            } catch (InterruptedException e) {

                                e.printStackTrace();
                            }
                        }

                        while(true){
                            final E next;
                            synchronized(queue) {
                                // 队列为空时等待新数据，超时仍为空则结束线程
                                if (queue.isEmpty()) {
                                    try {
                                        queue.wait(idleTimeout);
                                        // consumer is cleared while still holding the lock, so an
                                        // enqueue that follows sees null and starts a new worker
                                        // rather than relying on the exiting one.
                                        if (queue.isEmpty()) {
                                            consumer = null;
                                            return;
                                        }
                                    } catch (InterruptedException e) {
                                        // the Thread has been interrupted
                                        consumer = null;
                                        return;
                                    }
                                }
                                next = queue.poll();
                            }
                            // The listener runs outside the lock, so a slow handler does not block
                            // callers of enqueue.
                            if (listener != null) {
                                listener.onItem(next);
                            }
                        }
                    }
                };
                consumer.start();
            }
            // Wakes a worker blocked in queue.wait; when no worker is waiting this has no effect.
            queue.notify();
        }
    }

    public interface Consumer<E> {
        void onItem(E item);
    }

    final static class Builder<E> {
        Consumer<E> listener = null;
    }
}
