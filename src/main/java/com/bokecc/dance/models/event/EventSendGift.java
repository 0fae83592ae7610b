/*
 * Holds either a gift model or a name: each constructor sets one field and leaves the other null.
 */
package com.bokecc.dance.models.event;

import com.ixdatia.datasdk.model.DaRenSendGiftModel;

public class EventSendGift {

    public DaRenSendGiftModel mSendGiftModel;

    public String mName;

    public EventSendGift(DaRenSendGiftModel mSendGiftModel) {
        this.mSendGiftModel = mSendGiftModel;
    }

    public EventSendGift(String name) {
        this.mName = name;
    }
}
