package app.editor;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import effects.Effect;
import order.OrderTables;

/**
 * Класс для сортировки эффектов
 */
class EffectSorter {

    /**
     * Позиции эффектов по их id
     */
    private static final Hashtable<Integer, Integer> reviewOrder = OrderTables.forKey("effects.review");

    /**
     * Сортировка эффектов по позициям из {@link #reviewOrder}
     *
     * @param effects список эффектов для сортировки
     */
    static void sortByReviewOrder(List<Effect> effects) {
        Collections.sort(effects, new Comparator<Effect>() {
            @Override
            public int compare(Effect effect, Effect t1) {
                int id0 = effect.getId();
                int id1 = t1.getId();

                // Effects without a position sort after those with one; pairs where neither id has a
                // position compare as equal, and the sort is stable, so such pairs keep their input order.
                if (reviewOrder.containsKey(id0) && reviewOrder.containsKey(id1)) {
                    int order0 = reviewOrder.get(id0);
                    int order1 = reviewOrder.get(id1);
                    // Descending by position: positions 3 and 7 give 7 - 3 = 4, so the effect at 7
                    // sorts first.
                    return order1 - order0;
                } else if (reviewOrder.containsKey(id0) || reviewOrder.containsKey(id1)) {
                    return reviewOrder.containsKey(id0) ? -1 : 1;
                } else {
                    return 0;
                }
            }
        });
    }

}
