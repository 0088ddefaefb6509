/*
 * Builds TransitionSequence objects that pair an ItemList with an ordered list of effect steps,
 * picked by TransitionType in create. Each type has its own private builder. Most builders repeat
 * their steps for max(from, items.size()) iterations, because they loop while either bound holds.
 * For example, from 3 with 5 items gives 5 iterations. Slide-style builders add a 300 ms color
 * fill and then a 700 ms slide per iteration and drop the last slide, so the sequence ends on a
 * fill. The window and test builders ignore from and the item count. Lists are raw, so element
 * types are not checked at compile time.
 */
package com.mivilix.transition;

import com.mivilix.transition.source.ItemList;
import com.mivilix.transition.effects.ColorFillTransition;
import com.mivilix.transition.effects.CompositeTransition;
import com.mivilix.transition.effects.FadeTransition;
import com.mivilix.transition.effects.FlipTransition;
import com.mivilix.transition.effects.GradientTransition;
import com.mivilix.transition.effects.IndexedTransition;
import com.mivilix.transition.effects.PauseTransition;
import com.mivilix.transition.effects.RotateTransition;
import com.mivilix.transition.effects.ScaleTransition;
import com.mivilix.transition.effects.SlideTransition;
import com.mivilix.transition.effects.SpinTransition;
import com.mivilix.transition.effects.ZoomTransition;
import com.mivilix.transition.effects.transform.IdentityTransformation;
import com.mivilix.transition.effects.transform.Transformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TransitionFactory {

    /**
     * Each constant has its own case in create, so declaration order does not affect which builder
     * runs.
     */
    public enum TransitionType {
        THAW,
        SCALE_OUT,
        SCALE_IN,
        BOUNCE,
        SCALE_TRANS,
        WINDOW,
        HORIZONTAL_TRANS_LR,
        HORIZONTAL_TRANS_RL,
        VERTICAL_TRANS_DU,
        VERTICAL_TRANS_UD,
        GRADIENT,
        TEST, TRANS_ZOOM_OUT, TRANS_RIGHT_BOTTOM, TRANS_RIGHT_TOP, TRANS_LEFT_BOTTOM, TRANS_LEFT_TOP, TRANS_MIX, TRANS_MIX_CORNER, TRANS_MIX_RANDOM
    }

    /**
     * For example, 3 items with from 0 give scale, gradient, scale, gradient, scale, which is five
     * steps. The first scale uses 1.0f as its second argument and later ones use 1.05f.
     */
    private static TransitionSequence gradientTransition(ItemList items, int from) {

        List list = new ArrayList<>(items.size());
        for (int i = 0; i < from || i < items.size(); i++) {
            if (i == 0) {
                list.add(new ScaleTransition(2000, 1.0f, 1.1f));
            } else {
                list.add(new ScaleTransition(2000, 1.05f, 1.1f));
            }
            // A gradient step follows every item except the last unless from is larger. With 3
            // items and from 3, the last item also gets a gradient.
            if (i < from || i < items.size() - 1) {
                list.add(new GradientTransition(1000, 1.1f, 1.15f, 1.0f, 1.05f));
            }
        }
        return new TransitionSequence<>(items, list);
    }

    /**
     * Adds one rotate step per iteration and then a closing 300 ms pause. The capacity hint covers
     * those extra steps only when from does not exceed the item count.
     */
    private static TransitionSequence bounceTransition(ItemList items, int from) {

        List list = new ArrayList<>(items.size() + 1);
        for (int i = 0; i < from || i < items.size(); i++) {
            list.add(new RotateTransition(2000, 10.0f, -5.0f));
        }
        list.add(new PauseTransition(300));
        return new TransitionSequence<>(items, list);
    }

    private static TransitionSequence horizontalTransLeftRight(ItemList items, int from) {
        List list = new ArrayList<>();
        for (int i = 0; i < from || i < items.size(); i++) {
            list.add(new ColorFillTransition(300).withBackgroundColor(0xff323232));
            list.add(new SlideTransition(SlideTransition.LEFT_TO_RIGHT, 700));
        }
        // An empty loop leaves the list empty, and remove(-1) then throws
        // IndexOutOfBoundsException, so at least one item or from above 0 is required. With 3
        // items, six steps become five.
        list.remove(list.size() - 1);
        return new TransitionSequence<>(items, list);
    }

    private static TransitionSequence horizontalTransRightLeft(ItemList items, int from) {
        List list = new ArrayList<>();
        for (int i = 0; i < from || i < items.size(); i++) {
            list.add(new ColorFillTransition(300).withBackgroundColor(0xff323232));
            list.add(new SlideTransition(SlideTransition.RIGHT_TO_LEFT, 700));
        }
        list.remove(list.size() - 1);
        return new TransitionSequence<>(items, list);
    }

    /**
     * Same fill-then-slide pattern as the horizontal builders, using the LEFT_BOTTOM slide
     * constant.
     */
    private static TransitionSequence transLeftBottom(ItemList items, int from) {
        List list = new ArrayList<>();
        for (int i = 0; i < from || i < items.size(); i++) {
            list.add(new ColorFillTransition(300).withBackgroundColor(0xff323232));
            list.add(new SlideTransition(SlideTransition.LEFT_BOTTOM, 700));
        }
        list.remove(list.size() - 1);
        return new TransitionSequence<>(items, list);
    }

    /**
     * Same pattern using the LEFT_TOP slide constant.
     */
    private static TransitionSequence transLeftTop(ItemList items, int from) {
        List list = new ArrayList<>();
        for (int i = 0; i < from || i < items.size(); i++) {
            list.add(new ColorFillTransition(300).withBackgroundColor(0xff323232));
            list.add(new SlideTransition(SlideTransition.LEFT_TOP, 700));
        }
        list.remove(list.size() - 1);
        return new TransitionSequence<>(items, list);
    }

    private static TransitionSequence transMixCorner(ItemList items, int from) {
        List list = new ArrayList<>();
        for (int i = 0; i < from || i < items.size(); i++) {
            list.add(new ColorFillTransition(300).withBackgroundColor(0xff323232));
            // The direction value cycles through 4 to 7: i 0 gives 4, i 3 gives 7, and i 5 gives
            // 5.
            list.add(new SlideTransition((i % 4) + 4, 700));
        }
        list.remove(list.size() - 1);
        return new TransitionSequence<>(items, list);
    }

    private static TransitionSequence transMixRandom(ItemList items, int from) {
        List list = new ArrayList<>();
        for (int i = 0; i < from || i < items.size(); i++) {
            list.add(new ColorFillTransition(300).withBackgroundColor(0xff323232));
            // A new Random is created on every iteration. nextInt(9) yields a direction value from
            // 0 to 8 inclusive.
            Random r = new Random();
            list.add(new SlideTransition(r.nextInt(9), 700));
        }
        list.remove(list.size() - 1);
        return new TransitionSequence<>(items, list);
    }

    private static TransitionSequence transMix(ItemList items, int from) {
        List list = new ArrayList<>();
        for (int i = 0; i < from || i < items.size(); i++) {
            list.add(new ColorFillTransition(300).withBackgroundColor(0xff323232));
            // Indices 0 to 8 are used directly. Above 8 the value wraps with i % 8, so i 9 gives 1
            // and i 16 gives 0, and the value 8 appears only at i 8.
            if (i > 8) {
                list.add(new SlideTransition(i % 8, 700));
            } else {
                list.add(new SlideTransition(i, 700));
            }
        }
        list.remove(list.size() - 1);
        return new TransitionSequence<>(items, list);
    }

    public static TransitionSequence create(ItemList items,
                                            TransitionType transitionType,
                                            int from) {

        // WINDOW and TEST builders take no from argument. The thaw and scaleTrans builders use
        // their own loop bounds instead of the shared max(from, size) rule.
        switch (transitionType){
            case THAW :
                return thaw(items, from);
            case SCALE_OUT:
                return scaleOut(items, from);
            case SCALE_IN:
                return scaleIn(items, from);
            case BOUNCE:
                return bounceTransition(items, from);
            case SCALE_TRANS:
                return scaleTrans(items, from);
            case WINDOW:
                return window(items);
            case HORIZONTAL_TRANS_LR:
                return horizontalTransLeftRight(items, from);
            case HORIZONTAL_TRANS_RL:
                return horizontalTransRightLeft(items, from);
            case VERTICAL_TRANS_DU:
                return verticalTransDownUp(items, from);
            case VERTICAL_TRANS_UD:
                return verticalTransUpDown(items, from);
            case GRADIENT:
                return gradientTransition(items, from);
            case TEST:
                return testTransition(items);
            case TRANS_ZOOM_OUT:
                return transZoomOut(items, from);
            case TRANS_RIGHT_BOTTOM:
                return transRightBottom(items, from);
            case TRANS_RIGHT_TOP:
                return transRightTop(items, from);
            case TRANS_LEFT_BOTTOM:
                return transLeftBottom(items, from);
            case TRANS_LEFT_TOP:
                return transLeftTop(items, from);
            case TRANS_MIX:
                return transMix(items, from);
            case TRANS_MIX_CORNER:
                return transMixCorner(items, from);
            case TRANS_MIX_RANDOM:
                return transMixRandom(items, from);

            default :
                return null;

        }
    }

    /**
     * Fill-then-slide pattern with the RIGHT_BOTTOM slide. It shares the empty-list precondition
     * of the other slide builders.
     */
    private static TransitionSequence transRightBottom(ItemList items, int from) {
        List list = new ArrayList<>();
        for (int i = 0; i < from || i < items.size(); i++) {
            list.add(new ColorFillTransition(300).withBackgroundColor(0xff323232));
            list.add(new SlideTransition(SlideTransition.RIGHT_BOTTOM, 700));
        }
        list.remove(list.size() - 1);
        return new TransitionSequence<>(items, list);
    }

    /**
     * Fill-then-slide pattern with the RIGHT_TOP slide.
     */
    private static TransitionSequence transRightTop(ItemList items, int from) {
        List list = new ArrayList<>();
        for (int i = 0; i < from || i < items.size(); i++) {
            list.add(new ColorFillTransition(300).withBackgroundColor(0xff323232));
            list.add(new SlideTransition(SlideTransition.RIGHT_TOP, 700));
        }
        list.remove(list.size() - 1);
        return new TransitionSequence<>(items, list);
    }

    /**
     * Same structure as bounce, but each rotate step uses 10.0f then 0.0f, followed by a pause.
     */
    private static TransitionSequence scaleIn(ItemList items, int from) {

        List list = new ArrayList<>(items.size() + 1);
        for (int i = 0; i < from || i < items.size(); i++) {
            list.add(new RotateTransition(2000, 10.0f, 0.0f));
        }
        list.add(new PauseTransition(300));
        return new TransitionSequence<>(items, list);
    }

    /**
     * Mirror of scaleIn with the two rotate arguments swapped, followed by a pause.
     */
    private static TransitionSequence scaleOut(ItemList items, int from) {

        List list = new ArrayList<>(items.size() + 1);
        for (int i = 0; i < from || i < items.size(); i++) {
            list.add(new RotateTransition(2000, 0.0f, 10.0f));
        }
        list.add(new PauseTransition(300));
        return new TransitionSequence<>(items, list);
    }

    private static TransitionSequence scaleTrans(ItemList items, int from) {

        List list = new ArrayList<>(items.size() + 1);
        // Runs max(from, items.size() - 1) times. For example, 4 items with from 0 give 3 fades
        // and then one 2000 ms composite step with only an identity transformation, so 4 steps in
        // all.
        for (int i = 0; i < from || i < items.size() - 1; i++) {
            list.add(new FadeTransition());
        }
        list.add(new CompositeTransition(new Transformation[]{new IdentityTransformation()}, 2000));
        return new TransitionSequence<>(items, list);
    }

    /**
     * Always a single 5555 ms spin step, whatever the item count.
     */
    private static TransitionSequence testTransition(ItemList items) {

        List list = new ArrayList<>();
        list.add(new SpinTransition(5555));

        return new TransitionSequence<>(items, list);
    }

    /**
     * Only from drives the count, and items.size() is not read. For example, from 8 adds 7 indexed
     * steps with indices 0,1,2,3,4,5,0, then a rotate and a pause. A from of 1 or less yields just
     * those two closing steps.
     */
    private static TransitionSequence thaw(ItemList items, int from) {

        List list = new ArrayList<>();
        int i, j = 0;
        // j cycles through the indices 0..5
        for (i = 0; i < from - 1; i++) {
            list.add(new IndexedTransition(2000, j));
            if (j + 1 == 6) {
                j = 0;
            } else {
                j++;
            }
        }
        list.add(new RotateTransition(2000, 1.0f, 1.1f));
        list.add(new PauseTransition(300));
        return new TransitionSequence<>(items, list);
    }

    private static TransitionSequence verticalTransDownUp(ItemList items, int from) {
        List list = new ArrayList<>();
        for (int i = 0; i < from || i < items.size(); i++) {
            list.add(new ColorFillTransition(300).withBackgroundColor(0xff323232));
            list.add(new SlideTransition(SlideTransition.DOWN_TO_UP, 700));
        }
        list.remove(list.size() - 1);
        return new TransitionSequence<>(items, list);
    }

    private static TransitionSequence verticalTransUpDown(ItemList items, int from) {
        List list = new ArrayList<>();
        for (int i = 0; i < from || i < items.size(); i++) {
            list.add(new ColorFillTransition(300).withBackgroundColor(0xff323232));
            list.add(new SlideTransition(SlideTransition.UP_TO_DOWN, 700));
        }
        list.remove(list.size() - 1);
        return new TransitionSequence<>(items, list);
    }

    /**
     * Always ten steps: a 500 ms zoom, eight flips (the five-argument ones reversed), and a 300 ms
     * pause, regardless of items or from.
     */
    private static TransitionSequence window(ItemList items) {
        List list = new ArrayList<>();
        list.add(new ZoomTransition(500));
        list.add(new FlipTransition(2.1f, 1.0f, 2.1f, -1.0f, -1.1f).reverse());
        list.add(new FlipTransition(-1.0f, 1.0f, 1.0f, -1.0f, 0.0f, 0.0f));
        list.add(new FlipTransition(-1.0f, -2.1f, 1.0f, -2.1f, 1.1f).reverse());
        list.add(new FlipTransition(0.0f, 1.0f, 0.0f, -1.0f, 0.0f, 1.0f));
        list.add(new FlipTransition(-1.0f, 0.0f, 1.0f, 0.0f, -1.0f, 0.0f));
        list.add(new FlipTransition(-2.1f, -1.0f, -2.1f, 1.0f, 1.1f).reverse());
        list.add(new FlipTransition(-1.0f, -1.0f, 1.0f, 1.0f, 0.0f, 0.0f));
        list.add(new FlipTransition(-1.0f, 2.1f, 1.0f, 2.1f, -1.1f).reverse());
        list.add(new PauseTransition(300));
        return new TransitionSequence<>(items, list);
    }

    /**
     * Fill-then-slide pattern with the ZOOM_OUT slide constant. Removing the last slide again
     * requires a non-empty loop.
     */
    private static TransitionSequence transZoomOut(ItemList items, int from) {
        List list = new ArrayList<>();
        for (int i = 0; i < from || i < items.size(); i++) {
            list.add(new ColorFillTransition(300).withBackgroundColor(0xff323232));
            list.add(new SlideTransition(SlideTransition.ZOOM_OUT, 700));
        }
        list.remove(list.size() - 1);
        return new TransitionSequence<>(items, list);
    }
}
