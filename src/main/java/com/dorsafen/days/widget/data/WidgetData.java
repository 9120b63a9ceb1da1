/*
 * Holds a widget's deserialized payload and orders its CountDay records for display. sortByGroup
 * does the ordering, splitting records into four buckets against one shared instant and sorting
 * each by its own rule; getByRecordKey uses it for the "top" and "near" selectors. The list
 * methods expect countDays to be set.
 */
package com.dorsafen.days.widget.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class WidgetData {
    @SerializedName("status")
    private Status status;
    @SerializedName("isVip")
    private Boolean isVip;
    @SerializedName("countDays")
    private List<CountDay> countDays;
    @SerializedName("style")
    private Style style;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * A missing isVip reads as false, so unboxing never throws.
     */
    public boolean getIsVip() {
        return isVip != null && isVip;
    }

    public void setIsVip(Boolean vip) {
        isVip = vip;
    }

    public List<CountDay> getCountDays() {
        return countDays;
    }

    public void setCountDays(List<CountDay> countDays) {
        this.countDays = countDays;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void updateTargetTimes() {
        for (CountDay countDay : countDays) {
            countDay.updateTargetTime();
        }
    }

    /**
     * An empty list gives null. A null key or "top" returns the first record, pinned ones first,
     * and "near" the first by delta alone; any other key scans for the first equal recordKey.
     * Neither sort adds separators, so index 0 is a real record.
     */
    public CountDay getByRecordKey(String key) {
        if (getCountDays().size() == 0) {
            return null;
        }
        if (key == null || "top".equals(key)) {
            List<CountDay> sortedList = sortByGroup(null, false ,true);
            return sortedList.get(0);
        }
        if ("near".equals(key)) {
            List<CountDay> sortedList = sortByGroup(null, false, false);
            return sortedList.get(0);
        }
        for (CountDay countDay : getCountDays()) {
            if (countDay.getRecordKey().equals(key)) {
                return countDay;
            }
        }
        return null;
    }

    /**
     * TreeMap orders labels naturally and keeps list order within each label; a null label makes
     * TreeMap throw.
     */
    public TreeMap<String, List<CountDay>> getCountDayLabelGroups() {
        TreeMap<String, List<CountDay>> groups = new TreeMap<>();
        for (CountDay countDay : countDays) {
            String label = countDay.getLabel();
            List<CountDay> list = groups.get(label);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(countDay);
            groups.put(label, list);
        }

        return groups;
    }

    /**
     * A null origin means the stored countDays, which is only read; the result is a new list.
     */
    public List<CountDay> sortByGroup(List<CountDay> origin, boolean isSeparation, boolean includeTop) {
        List<CountDay> list = origin == null ? countDays : origin;
        Date now = new Date();
        List<List<CountDay>> group = new ArrayList<>();
        for(int i = 0 ; i < 4; i++ ) {
            group.add(new ArrayList<>());
        }
        // Bucket 0 holds pinned records, only when includeTop; buckets 1, 2 and 3 hold zero,
        // negative and positive delta. Pinned sort ascending by targetTime plus addOne, nulls as
        // 0; bucket 3 descends by targetTime minus addOne, so times 100 and 60 put 100 first.
        for (CountDay countDay: list) {
            if (includeTop && countDay.getIsTop() != 0) {
                group.get(0).add(countDay);
                continue;
            }
            long delta = countDay.getDelta(now);
            if (delta == 0) {
                group.get(1).add(countDay);
            } else if (delta < 0) {
                group.get(2).add(countDay);
            }  else {
                group.get(3).add(countDay);
            }
        }
        //置顶排序
        Collections.sort(group.get(0), (a, b) -> Long.compare(
                (a.getTargetTime() == null ? 0L : a.getTargetTime()) + a.getAddOne(),
                (b.getTargetTime() == null ? 0L : b.getTargetTime()) + b.getAddOne()
                )
        );
        //当天排序
        Collections.sort(group.get(1), (a, b) -> a.getId().compareTo(b.getId()));
        //未来排序
        Collections.sort(group.get(2), (a ,b) -> {
            // A null targetTime sorts first; equal times compare targetDate descending, then
            // addOne ascending, and need a non-null targetDate.
            if (a.getTargetTime() == null) {
                return b.getTargetTime() == null ? 0 : -1;
            }
            if (b.getTargetTime() == null) {
                return 1;
            }
            if (a.getTargetTime().equals(b.getTargetTime())) {
                if (a.getTargetDate().equals(b.getTargetDate())) {
                    return a.getAddOne() - b.getAddOne();
                } else {
                    int compare = a.getTargetDate().compareTo(b.getTargetDate());
                    return compare * -1;
                }
            }

            return Long.compare(a.getTargetTime(), b.getTargetTime());
        });
        //过去排序
        Collections.sort(group.get(3), (a , b) -> Long.compare(
                        (b.getTargetTime() == null ? 0L : b.getTargetTime()) - b.getAddOne(),
                        (a.getTargetTime() == null ? 0L : a.getTargetTime()) - a.getAddOne()
                )
        );
        // A null follows each non-empty bucket and the trailing one is dropped, so pinned A and
        // negative B, C give [A, null, B, C].
        if (isSeparation) {
            for (List<CountDay> ll : group) {
                if (ll.size() != 0) {
                    ll.add(null);
                }
            }
        }
        List<CountDay> result = new ArrayList<>();
        result.addAll(group.get(0));
        result.addAll(group.get(1));
        result.addAll(group.get(2));
        result.addAll(group.get(3));
        if (result.size() != 0 && result.get(result.size()-1) == null) {
            result.remove(result.size()-1);
        }

        return result;
    }
}
