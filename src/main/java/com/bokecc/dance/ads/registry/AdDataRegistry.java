/*
 * A lazily created, process-wide set of AdDataInfo objects. The holder class builds it on first
 * getInstance call. Null is ignored by add and remove and is never contained. Membership follows
 * AdDataInfo's equals and hashCode, and adding a duplicate has no effect.
 */
package com.bokecc.dance.ads.registry;

import com.ixdatia.datasdk.model.AdDataInfo;

import java.util.HashSet;

public class AdDataRegistry {
    private HashSet<AdDataInfo> adSet = new HashSet<>();

    private static class InstanceHolder {
        private static final AdDataRegistry instance = new AdDataRegistry();
    }

    private AdDataRegistry() {}

    public static AdDataRegistry getInstance() {
        return InstanceHolder.instance;
    }

    public void add(AdDataInfo ad) {
        if (ad != null) {
            adSet.add(ad);
        }
    }

    public void remove(AdDataInfo ad) {
        if (ad != null) {
            adSet.remove(ad);
        }
    }

    public boolean contains(AdDataInfo ad) {
        return ad != null && adSet.contains(ad);
    }
}
