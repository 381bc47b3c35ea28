/*
 * Orders DescriptionPart objects by the compareTo order of their partId field; the raw compare
 * casts both arguments, so any other type throws ClassCastException.
 */
package lt.renvobex.mcity.palanga.sort;

import java.util.Comparator;

import lt.renvobex.mcity.palanga.model.DescriptionPart;

public class PartNameComparator implements Comparator
{

    @Override
    public int compare(Object _o1, Object _o2)
    {
       return comparePartNames((DescriptionPart)_o1,(DescriptionPart)_o2);


    }

    public int comparePartNames(DescriptionPart _item1, DescriptionPart _item2)
    {
        return _item1.partId.compareTo(_item2.partId);
    }
}
