/*
 * Delivers named notifications to registered BroadcastReceivers without using system broadcasts.
 * addObserver records one entry per name, and removeObserver drops every entry of an owner.
 * postNotification schedules delivery on the main looper to each entry whose name matches. Because
 * delivery is queued, a post from any thread reaches receivers later and in post order, and it
 * reaches only receivers registered when the queued delivery runs.
 */
package com.lorvirix.cortex.localnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lorvirix.cortex.Constants;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process notifications: receivers are called on the main looper with an Intent whose action is
 * the notification name and whose "object" extra is the posted object.
 */
public class NotificationCenter {

    private final Context context;
    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    public NotificationCenter(Context context) {
        this.context = context;
    }

    public void addObserver(Object owner, BroadcastReceiver receiver, String... names) {
        for (String name : names) {
            // Registering the same receiver twice for a name makes it receive that notification
            // twice.
            observers.add(new Observer(owner, receiver, name));
        }
    }

    public void removeObserver(Object owner) {
        for (Observer observer : observers) {
            // Owners are compared by identity, not with equals.
            if (observer.owner == owner) {
                observers.remove(observer);
            }
        }
    }

    public void postNotification(final String name, final Serializable object) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(name);
                // The object travels as a Serializable extra, so receivers read it back under this
                // same key.
                intent.putExtra(Constants.kObject, object);
                // The list is copy-on-write, so receivers may add or remove observers meanwhile.
                for (Observer observer : observers) {
                    if (observer.name.equals(name)) {
                        observer.receiver.onReceive(context, intent);
                    }
                }
            }
        });
    }

    private static class Observer {
        final Object owner;
        final BroadcastReceiver receiver;
        final String name;

        Observer(Object owner, BroadcastReceiver receiver, String name) {
            this.owner = owner;
            this.receiver = receiver;
            this.name = name;
        }
    }
}
