/*
 * Writes each model bean into a Parcel and reads it back through its creator. Equals must hold
 * both for a bean with every field set and for one with every field null, so nullable fields must
 * survive the trip as null.
 */
package com.seltalia.bcurd.mvp.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {
    private static <T> T roundTrip(Parcelable bean, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        // Rewinds to the start; reading from the write position would find no data.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void preStyleBeanKeepsNullsAndValues() {
        PreStyleBean full = new PreStyleBean(1, "e", "i", 7, true, "n", "r", false);
        assertEquals(full, roundTrip(full, PreStyleBean.CREATOR));
        PreStyleBean empty = new PreStyleBean(null, null, null, null, null, null, null, null);
        assertEquals(empty, roundTrip(empty, PreStyleBean.CREATOR));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void hotStyleBeanKeepsNullsAndValues() throws Exception {
        // CREATOR is read by reflection as a public static field, hence the unchecked cast.
        Parcelable.Creator<HotStyleBean> creator =
                (Parcelable.Creator<HotStyleBean>) HotStyleBean.class.getField("CREATOR").get(null);
        HotStyleBean full = new HotStyleBean("e", "i", 3, true, "n", "r");
        assertEquals(full, roundTrip(full, creator));
        HotStyleBean empty = new HotStyleBean(null, null, null, null, null, null);
        assertEquals(empty, roundTrip(empty, creator));
    }
}
