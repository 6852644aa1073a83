/*
 * Chart Entry that also carries a Date, so a plotted point can be tied back to the time it stands
 * for.
 */
package com.telrara.view;

import com.github.mikephil.charting.data.Entry;

import java.util.Date;

public class DateEntry extends Entry
{

    private Date date = null;

    public DateEntry(float val, int xIndex, Object data, Date date)
    {
        super(val, xIndex, data);
        this.date = date;
    }

    /**
     * Date-only form: value 0, x index 0 and no data object.
     */
    public DateEntry(Date date)
    {
        super(0, 0, null);
        this.date = date;
    }

    /**
     * These two constructors leave the date null.
     */
    public DateEntry(float val, int xIndex, Object data)
    {
        super(val, xIndex, data);
    }

    public DateEntry(float val, int xIndex)
    {
        super(val, xIndex);
    }

    /**
     * @return the date
     */
    public Date getDate()
    {
        return date;
    }

    /**
     * @param date
     *            the date to set
     */
    public void setDate(Date date)
    {
        this.date = date;
    }

}
