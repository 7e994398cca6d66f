/*
 * Query criteria held as public boxed fields, which start as null so that an unset criterion
 * differs from zero.
 */
package com.cynolio.service.model;

public class RecordQuery {

    public Long startTime;
    public Long endTime;
    public Integer pageNum;
    public Integer pageSize;
    public String keyword;
}
