package com.luck.picture.lib.model;

import com.luck.picture.lib.entity.LocalMediaFolder;

import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

/* Orders media folders using LocalMediaLoader's folder sort rule. */
public final class FolderSortComparator implements Comparator, j$.util.Comparator {
    /**
     * Single shared instance; the class holds no state, so one comparator serves every sort call.
     */
    public static final FolderSortComparator INSTANCE = new FolderSortComparator();

    /**
     * Private so that INSTANCE stays the only instance.
     */
    private FolderSortComparator() {
    }

    /**
     * Both arguments must be LocalMediaFolder; any other type fails the cast with
     * ClassCastException before the comparison runs.
     */
    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // All ordering logic lives in LocalMediaLoader, so a change to that rule changes this
        // comparator too.
        return LocalMediaLoader._lambda$sortFolder$0((LocalMediaFolder) obj, (LocalMediaFolder) obj2);
    }

    /**
     * The default Comparator methods below are forwarded to the j$ helper so the class satisfies
     * both the java.util and the j$ Comparator interfaces.
     */
    @Override
    public Comparator reversed() {
        return Comparator$_CC.$default$reversed(this);
    }

    @Override
    public Comparator thenComparing(Function function) {
        return Comparator$_CC.$default$thenComparing(this, function);
    }

    @Override
    public Comparator thenComparing(Function function, Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, function, comparator);
    }

    @Override
    public Comparator thenComparing(Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, comparator);
    }

    @Override
    public Comparator thenComparingDouble(ToDoubleFunction function) {
        return Comparator$_CC.$default$thenComparingDouble(this, function);
    }

    @Override
    public Comparator thenComparingInt(ToIntFunction function) {
        return Comparator$_CC.$default$thenComparingInt(this, function);
    }

    @Override
    public Comparator thenComparingLong(ToLongFunction function) {
        return Comparator$_CC.$default$thenComparingLong(this, function);
    }
}
