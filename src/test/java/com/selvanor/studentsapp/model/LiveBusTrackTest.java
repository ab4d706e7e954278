/*
 * Tests that LiveBusTrack comes back intact from a Parcel, with its Boolean driveStarted keeping
 * null, false and true apart.
 */
package com.selvanor.studentsapp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveBusTrackTest {

    private LiveBusTrack roundTrip(LiveBusTrack track) {
        Parcel parcel = Parcel.obtain();
        track.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the start of what writeToParcel wrote; without
        // this, reading would begin past the data.
        parcel.setDataPosition(0);
        LiveBusTrack copy = LiveBusTrack.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void survivesAParcelWithNullAndFalseDriveStartedKeptApart() {
        LiveBusTrack copy = roundTrip(new LiveBusTrack("TN01", "Bus A", "North", false, "d1", "Kumar",
                "11.0,77.0", "2", "Market", "-1", "Depot", "College"));
        assertEquals(Boolean.FALSE, copy.getDriveStarted());
        assertEquals("TN01", copy.busNumber);
        assertEquals("Kumar", copy.getDriverName());
        assertEquals("Market", copy.getNextStopName());
        assertEquals("College", copy.getEndPoint());

        // The no-argument constructor leaves driveStarted null, and it must still read back as
        // null rather than FALSE.
        assertNull(roundTrip(new LiveBusTrack()).getDriveStarted());
        LiveBusTrack driving = new LiveBusTrack();
        driving.setDriveStarted(true);
        assertEquals(Boolean.TRUE, roundTrip(driving).getDriveStarted());
    }
}
