/*
 * Small collection helpers built on a one-argument function type.
 */
package com.mg.usercentersdk.util.mix;

import java.util.ArrayList;

public class CollectionUtil {

    public interface Func<T, R> {
        R apply(T obj);
    }

    /**
     * 保留 func 返回 true 的元素, 顺序不变。
     */
    public static <T> ArrayList<T> subArrayList(ArrayList<T> list, Func<T, Boolean> func) {
        ArrayList<T> result = new ArrayList<>();
        for (T item : list) {
            // func must not return null, because its Boolean result is unboxed to make the test.
            if (func.apply(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
