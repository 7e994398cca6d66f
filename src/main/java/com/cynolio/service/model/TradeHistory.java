/*
 * Collects TradeRecords for a period, together with income and expense totals. Items accumulate in
 * insertion order through addItem. The totals are set separately and are not computed from the
 * items.
 */
package com.cynolio.service.model;

import java.util.LinkedList;
import java.util.List;

public class TradeHistory {

    private long startTime;
    private long endTime;
    private long count;

    private final List<TradeRecord> items;

    /**
     * Both totals stay 0 until their setters run.
     */
    private long incomeTotal;
    private long expenseTotal;


    public TradeHistory(long startTime, long endTime, long count){

        this.startTime = startTime;
        this.endTime = endTime;
        this.count = count;

        this.items = new LinkedList<>();
    }


    public void addItem(TradeRecord record){

        items.add(record);
    }

    /**
     * Returns the internal list itself, so changes a caller makes to it show up here.
     */
    public List<TradeRecord> getItems(){

        return items;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Null when the list is empty; otherwise the first record that was added.
     */
    public TradeRecord getFirstItem(){

        return items.size() > 0 ? items.get(0) : null;
    }


    public void setIncomeTotal(long incomeTotal) {
        this.incomeTotal = incomeTotal;
    }

    public void setExpenseTotal(long expenseTotal) {
        this.expenseTotal = expenseTotal;
    }

    public long getIncomeTotal() {
        return incomeTotal;
    }

    public long getExpenseTotal() {
        return expenseTotal;
    }
}
