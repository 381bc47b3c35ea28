/*
 * Orders PaymentOption objects by the compareTo order of their title field; the raw compare casts
 * both arguments, so any other type throws ClassCastException.
 */
package lt.renvobex.mcity.palanga.sort;

import java.util.Comparator;

import lt.renvobex.mcity.palanga.model.PaymentOption;

public class ItemComparator implements Comparator
{

    @Override
    public int compare(Object _o1, Object _o2)
    {
       return compareItems((PaymentOption)_o1,(PaymentOption)_o2);


    }

    public int compareItems(PaymentOption _item1, PaymentOption _item2)
    {
        return _item1.title.compareTo(_item2.title);
    }
}
