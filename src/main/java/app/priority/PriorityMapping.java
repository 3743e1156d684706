/*
 * Maps each known Priority to a fixed int and back. The static initializer fills the HashMap
 * first, then builds the reverse SparseArray from its entries, so both directions always hold the
 * same three pairs.
 */
package app.priority;

import android.util.SparseArray;

import androidx.lifecycle.SupportCallbacks;

import format.StringConcat;

import java.util.HashMap;
import java.util.Set;

import model.Priority;

public abstract class PriorityMapping {
    public static final SparseArray priorityByValue;
    /**
     * Holds the forward table; keys are Priority constants and values are boxed ints 0 to 2.
     */
    public static final HashMap valueByPriority = new HashMap();

    static {
        valueByPriority.put(Priority.DEFAULT, 0);
        valueByPriority.put(Priority.VERY_LOW, 1);
        valueByPriority.put(Priority.HIGHEST, 2);
        SparseArray sparseArray = new SparseArray();
        priorityByValue = sparseArray;
        // HashMap key order is not sorted, but SparseArray.append still places an out-of-order key
        // correctly, so the reverse table ends up keyed 0, 1, 2.
        for (Priority priority : (Set<Priority>) valueByPriority.keySet()) {
            sparseArray.append(((Integer) valueByPriority.get(priority)).intValue(), priority);
        }
    }

    /**
     * Example: VERY_LOW gives 1. A Priority outside the three entries, or null, finds no value and
     * goes to SupportCallbacks.throwIllegalState with the priority and a message.
     */
    public static int toValue(Priority priority) {
        Integer valueOf = (Integer) valueByPriority.get(priority);
        if (valueOf != null) {
            return valueOf.intValue();
        }
        SupportCallbacks.throwIllegalState(priority, "PriorityMapping is missing known Priority value ");
        return 0;
    }

    /**
     * Example: 2 gives HIGHEST. Any int other than 0, 1 or 2 finds no entry, and the number joined
     * into a message is passed to SupportCallbacks.throwIllegalArgument.
     */
    public static Priority fromValue(int i) {
        Priority priority = (Priority) priorityByValue.get(i);
        if (priority != null) {
            return priority;
        }
        SupportCallbacks.throwIllegalArgument(StringConcat.concat(i, "Unknown Priority for value "));
        return null;
    }
}
