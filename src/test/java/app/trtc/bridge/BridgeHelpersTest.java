/*
 * Robolectric checks of three bridge helpers. A ParcelItem written to a Parcel and read back
 * through CREATOR keeps its fields. An InflatedLayout holds the view tree of the layout it was
 * given. genUserSig depends on each of its three inputs and gives an empty string without a key.
 */
package app.trtc.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeHelpersTest {

    @Test
    public void parcelItemComesBackFromAParcel() {
        ParcelItem item = new ParcelItem();
        item.text1 = "a";
        item.text2 = "b";
        item.text4 = "d";
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // The parcel must be rewound to the start before createFromParcel reads it, or reading
        // begins after the written data.
        parcel.setDataPosition(0);
        ParcelItem back = ParcelItem.CREATOR.createFromParcel(parcel);
        // String concatenation shows an unset field as null, so this also proves text3 comes back
        // null rather than empty.
        assertEquals("a" + "b" + null + "d", back.text1 + back.text2 + back.text3 + back.text4);
    }

    @Test
    public void inflatedLayoutHoldsItsLayout() {
        // simple_list_item_1 is a single TextView, so the layout must hold exactly one child of
        // that type.
        InflatedLayout layout = new InflatedLayout(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1);
        assertEquals(1, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof TextView);
    }

    @Test
    public void userSigComesFromAllThreeInputsAndNeedsAKey() {
        String sig = UserSigGenerator.genUserSig("alice", 1400000001, "secret");
        // Equal inputs must give an equal signature, and changing any one input must change it.
        assertEquals(sig, UserSigGenerator.genUserSig("alice", 1400000001, "secret"));
        assertNotEquals(sig, UserSigGenerator.genUserSig("bob", 1400000001, "secret"));
        assertNotEquals(sig, UserSigGenerator.genUserSig("alice", 1400000002, "secret"));
        assertNotEquals(sig, UserSigGenerator.genUserSig("alice", 1400000001, "other"));
        assertEquals("", UserSigGenerator.genUserSig("alice", 1400000001, null));
        assertEquals("", UserSigGenerator.genUserSig("alice", 1400000001, ""));
    }
}
