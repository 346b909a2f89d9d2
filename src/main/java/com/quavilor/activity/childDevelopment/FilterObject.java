package com.quavilor.activity.childDevelopment;

import com.parse.ParseObject;

import java.io.Serializable;
import java.util.List;

/**
 * One filter of the learning filters screen: its name, the column of the activities it filters on,
 * the values to pick from and the values picked. The academic-cycle filter also keeps its cycle objects,
 * which stay behind when the filters are passed on to the activities list.
 */
public class FilterObject implements Serializable {

    public String name;
    public String columnName;
    public boolean isMultiSelection;
    public List<String> filters;
    public List<String> selectedFilters;
    public transient List<ParseObject> filtersParseObjects;
    public transient ParseObject selectedFiltersParseObject;

}
