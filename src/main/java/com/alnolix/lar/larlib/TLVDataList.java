package com.alnolix.lar.larlib;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered TLV data objects; toString gives their hex one after another.
 */
public final class TLVDataList {
    private final List<TLVData> list = new ArrayList<>();

    public void addTLV(TLVData data) {
        list.add(data);
    }

    public int size() {
        return list.size();
    }

    @Override
    public String toString() {
        StringBuilder hex = new StringBuilder();
        for (TLVData data : list) {
            hex.append(data);
        }
        return hex.toString();
    }
}
