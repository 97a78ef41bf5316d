/*
 * Generic listener list; execute passes the same sender and argument to every registered action.
 */
package com.mg.usercentersdk.util;

import java.util.ArrayList;

/**
 * 事件：按添加顺序调用每个 Action
 */
public class EventHandler<T> {
    private final ArrayList<Action<T>> actions = new ArrayList<>();

    public void add(Action<T> action) {
        // Duplicates are kept, so an action added twice runs twice per execute.
        actions.add(action);
    }

    public void execute(Object sender, T args) {
        // Iterates over a copy, so an action that adds another does not break the loop; the new
        // action first runs on the next execute.
        for (Action<T> action : new ArrayList<>(actions)) {
            action.execute(sender, args);
        }
    }

    public boolean isEmpty() {
        return actions.isEmpty();
    }

    public interface Action<T> {
        void execute(Object sender, T args);
    }
}
